// Stand-in for an ESC/POS network printer (the "raw" TCP port 9100 kind the app prints to).
// It is not a printer: it listens on 127.0.0.1:PORT and writes the bytes of each connection
// (one print job) unchanged to a new file DIR/job-NNNN.bin, then waits for the next job.
//
//   java stubs/printer/PrinterStandIn.java [PORT] [DIR]      (defaults: 9100 printer-jobs)
//
// Point the shop settings' printer address at 127.0.0.1 and PORT. Stop it with Ctrl+C.
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

public class PrinterStandIn {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        Path dir = Path.of(args.length > 1 ? args[1] : "printer-jobs");
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("printer stand-in on 127.0.0.1:" + port + ", jobs go to " + dir.toAbsolutePath());
            for (int n = 1; ; n++) {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    Path file = dir.resolve(String.format("job-%04d.bin", n));
                    try (OutputStream out = Files.newOutputStream(file)) {
                        long size = in.transferTo(out);
                        System.out.println("job " + n + ": " + size + " bytes -> " + file);
                    }
                }
            }
        }
    }
}

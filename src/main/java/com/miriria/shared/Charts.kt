/*
 * Draws charts with Compose Canvas: an area line chart, a donut chart with optional center text,
 * and a color-chip legend for the donut. Two pure helpers clamp negative values to zero before
 * scaling. PieChart and PieLegend both call sliceFractions on the same slice values, so arc sizes
 * and printed percentages come from identical shares. Colors come from AppColors or the caller's
 * LinePoint and PieSlice data.
 */
package com.miriria.shared

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Default colors for payment-method slices. */
val paymentChartColors = listOf(
    AppColors.primary,
    Color(0xFF07C160),
    Color(0xFF1677FF),
    Color(0xFF9C6ADE),
)

/** Pure helper: fraction of the whole for each slice (sums to ~1.0). */
fun sliceFractions(values: List<Float>): List<Float> {
    // Negatives count as zero, and the sum is taken in Double before returning to Float. Example:
    // [30, -5, 70] gives total 100 and fractions [0.3, 0, 0.7].
    val total = values.sumOf { it.coerceAtLeast(0f).toDouble() }.toFloat()
    // Empty or all-nonpositive input returns zeros of the same length, which avoids dividing by
    // zero and keeps index lookups in callers valid.
    if (total <= 0f) return values.map { 0f }
    return values.map { it.coerceAtLeast(0f) / total }
}

/** Pure helper: map values to normalized bar heights in 0..1 for the given max. */
fun normalizedLineHeights(values: List<Float>, maxValue: Float): List<Float> {
    // A nonpositive max falls back to 1 so the division below is always defined.
    val scaleMax = if (maxValue <= 0f) 1f else maxValue
    // Example: values [50, 250, -10] with max 200 give [0.25, 1, 0], because over-max values clamp
    // to 1.
    return values.map { (it.coerceAtLeast(0f) / scaleMax).coerceIn(0f, 1f) }
}

/**
 * Area line chart drawn by hand on a [Canvas] — no chart lib.
 * The area under the curve fades using the line color; dots mark each point.
 */
@Composable
fun LineChart(
    points: List<LinePoint>,
    modifier: Modifier = Modifier,
    lineColor: Color = AppColors.primary,
) {
    // The floor of 1 keeps the divisor in yFor positive, so an all-zero series draws flat on the
    // baseline.
    val max = (points.maxOfOrNull { it.value } ?: 0f).coerceAtLeast(1f)
    Canvas(modifier.fillMaxWidth().height(150.dp)) {
        val w = size.width
        val h = size.height
        val pad = 10.dp.toPx()
        // 10dp margins sit above and below the plot, and the result is forced to at least 1px on
        // tiny canvases.
        val usableH = (h - pad - 10.dp.toPx()).coerceAtLeast(1f)
        val n = points.size
        // An empty list returns before the gridlines, so nothing at all is drawn.
        if (n == 0) return@Canvas

        // Each point sits at the center of its own 1/n-wide column. With n=4 and w=400, x is 50,
        // 150, 250 and 350.
        fun xFor(i: Int): Float = (i + 0.5f) / n * w
        // Zero maps to the baseline at pad+usableH and max maps to the top at pad. Negative values
        // clamp to the baseline.
        fun yFor(v: Float): Float = pad + usableH * (1f - (v.coerceAtLeast(0f) / max).coerceIn(0f, 1f))

        // Light horizontal gridlines.
        val grid = AppColors.border.copy(alpha = 0.7f)
        for (g in 1..3) {
            // g=1..3 places lines at one, two and three quarters of the usable height.
            val y = g * usableH / 4f + pad
            drawLine(grid, Offset(0f, y), Offset(w, y), strokeWidth = 1.dp.toPx())
        }

        // With a single point there is no area or line, only its dot.
        if (n >= 2) {
            // Filled area under the curve (fades to transparent at the bottom).
            val area = Path().apply {
                moveTo(xFor(0), yFor(points[0].value))
                for (i in 1 until n) lineTo(xFor(i), yFor(points[i].value))
                // The path drops to the baseline under the last point and returns under the first,
                // closing the region below the curve.
                lineTo(xFor(n - 1), pad + usableH)
                lineTo(xFor(0), pad + usableH)
                close()
            }
            drawPath(
                path = area,
                brush = Brush.verticalGradient(
                    listOf(lineColor.copy(alpha = 0.30f), lineColor.copy(alpha = 0.02f)),
                ),
            )

            // The line itself on top.
            val line = Path().apply {
                moveTo(xFor(0), yFor(points[0].value))
                for (i in 1 until n) lineTo(xFor(i), yFor(points[i].value))
            }
            drawPath(
                path = line,
                color = lineColor,
                style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round),
            )
        }

        // A dot per data point.
        val dotR = if (n <= 14) 3.5.dp.toPx() else 2.5.dp.toPx()
        points.forEachIndexed { i, p ->
            drawCircle(lineColor, radius = dotR, center = Offset(xFor(i), yFor(p.value)))
        }
    }
}

/**
 * Donut (pie) chart drawn by hand with stacked arcs. Each slice's
 * share of the total becomes a sweep angle. Optional center labels are drawn in the middle.
 */
@Composable
fun PieChart(
    slices: List<PieSlice>,
    modifier: Modifier = Modifier,
    centerLabel: String? = null,
    centerSubLabel: String? = null,
) {
    val fractions = sliceFractions(slices.map { it.value })
    Box(modifier.size(170.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The ring is 42% of the radius thick. The stroke is centered on the circle of this
            // radius, so half its width lies outside the square. For 170dp that is an 85dp radius
            // and about a 35.7dp stroke.
            val strokeWidth = size.minDimension / 2f * 0.42f
            val radius = size.minDimension / 2f
            // Angles are in degrees clockwise from three o'clock, so -90 starts at the top.
            var start = -90f // start at the top
            slices.forEachIndexed { i, slice ->
                val sweep = fractions[i] * 360f
                // Slices under half a degree are skipped and do not advance start, so later arcs
                // follow on without a gap.
                if (sweep > 0.5f) {
                    drawArc(
                        color = slice.color,
                        startAngle = start,
                        sweepAngle = sweep,
                        useCenter = false,
                        topLeft = Offset(size.width / 2f - radius, size.height / 2f - radius),
                        size = Size(radius * 2f, radius * 2f),
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Butt),
                    )
                    start += sweep
                }
            }
        }
        if (centerLabel != null || centerSubLabel != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (centerLabel != null) {
                    Text(centerLabel, color = AppColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                if (centerSubLabel != null) {
                    Text(centerSubLabel, color = AppColors.textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

/** A compact color-chip legend (name · amount · share) for a [PieChart]. */
@Composable
fun PieLegend(slices: List<PieSlice>, modifier: Modifier = Modifier) {
    // These are the same fractions PieChart uses, but rows are still listed for slices too small
    // to get an arc.
    val fractions = sliceFractions(slices.map { it.value })
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        slices.forEachIndexed { i, slice ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.size(12.dp).clip(CircleShape).background(slice.color))
                Text(slice.label, color = AppColors.textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // The value is truncated to Long and formatted as cents. The percent is truncated,
                // so 0.666 shows 66%, and row percentages can sum below 100.
                Text(
                    "${formatCents(slice.value.toLong())} \u00b7 ${(fractions[i] * 100).toInt()}%",
                    color = AppColors.textSecondary,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

/*
 * Holds pie-chart settings in read-only properties, filled from a fluent builder. Each setter
 * stores one option and returns the builder, and build hands the builder to the constructor, which
 * copies every value. Entries must be set before build, because the constructor asserts them
 * non-null. Every other option defaults to false or null.
 */
package unnamed

import com.github.mikephil.charting.data.PieEntry

class PieChartConfig(builder: ConfigBuilder) {

    /**
     * Throws NullPointerException if setEntries was never called on the builder.
     */
    val entries: ArrayList<PieEntry> = builder.getEntries()!!

    val usePercent: Boolean = builder.getUsePercent()

    val drawLabels: Boolean = builder.getDrawLabels()

    val drawValues: Boolean = builder.getDrawValues()

    val holeColor: Int? = builder.getHoleColor()

    val textColor: Int? = builder.getTextColor()

    val label: String? = builder.getLabel()

    val legendEnabled: Boolean = builder.getLegendEnabled()

    /**
     * The builder can be reused: build reads its current values, so later setter calls leave
     * configs already built unchanged, apart from the shared entries list.
     */
    class ConfigBuilder {
        private var entries: ArrayList<PieEntry>? = null
        private var usePercent: Boolean = false
        private var drawLabels: Boolean = false
        private var drawValues: Boolean = false
        private var label: String? = null
        private var holeColor: Int? = null
        private var textColor: Int? = null
        private var legendEnabled: Boolean = false

        fun setLegendEnabled(legendEnabled: Boolean): ConfigBuilder{
            this.legendEnabled = legendEnabled
            return this
        }

        // Creates a new config on each call from the builder's current state.
        fun build() = PieChartConfig(this)

        fun getLegendEnabled(): Boolean {
            return legendEnabled
        }

        fun getDrawLabels(): Boolean {
            return drawLabels
        }

        fun getEntries(): ArrayList<PieEntry>? {
            return entries
        }

        fun getTextColor(): Int? {
            return textColor
        }

        fun getUsePercent(): Boolean {
            return usePercent
        }

        fun getDrawValues(): Boolean {
            return drawValues
        }

        fun getLabel(): String? {
            return label
        }

        fun getHoleColor(): Int? {
            return holeColor
        }

        fun setDrawLabels(drawLabels: Boolean): ConfigBuilder {
            this.drawLabels = drawLabels
            return this
        }

        // Stores the list itself, not a copy, so later edits to it also show in every config built
        // from it.
        fun setEntries(value: ArrayList<PieEntry>): ConfigBuilder {
            this.entries = value
            return this
        }

        fun setTextColor(textColor: Int?): ConfigBuilder {
            this.textColor = textColor
            return this
        }

        fun setUsePercent(usePercent: Boolean): ConfigBuilder {
            this.usePercent = usePercent
            return this
        }

        fun setDrawValues(drawValues: Boolean): ConfigBuilder {
            this.drawValues = drawValues
            return this
        }

        fun setLabel(label: String?): ConfigBuilder {
            this.label = label
            return this
        }

        fun setHoleColor(holeColor: Int?): ConfigBuilder {
            this.holeColor = holeColor
            return this
        }
    }
}

/*
 * Reads a whole asset file into one string, closing its stream.
 */
package app.agent.common.base.kit.cache

import android.content.Context

class AssetTextReader {
    fun read(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }
}

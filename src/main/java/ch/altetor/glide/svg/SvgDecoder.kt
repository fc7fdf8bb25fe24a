/*
 * Parses an input stream into an AndroidSVG document for Glide, sizes the document to the width
 * and height Glide requests, and wraps it in a resource.
 */
package ch.altetor.glide.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG>? {
        try {
            val svg = SVG.getFromInputStream(source)
            // The requested size replaces the document's own size, so a request of 200 by 100
            // yields a document 200 wide and 100 tall.
            svg.setDocumentWidth(width.toFloat())
            svg.setDocumentHeight(height.toFloat())
            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            // Parse failures leave as IOException, the type the method declares, with the original
            // kept as the cause.
            throw IOException("Cannot load SVG from stream", e)
        }
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        // Every stream is accepted as SVG
        return true
    }
}

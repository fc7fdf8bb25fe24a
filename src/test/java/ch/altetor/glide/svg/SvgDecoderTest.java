/*
 * Checks the SVG decoder: it accepts any input stream, gives a parsed document the requested
 * target size, and turns a truncated document into an IOException.
 */
package ch.altetor.glide.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bumptech.glide.load.Options;
import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SVG images for Glide (nothing in the app registers the decoder yet): sized to the target, a broken file is an IOException. */
@RunWith(RobolectricTestRunner.class)
public class SvgDecoderTest {

    @Test
    public void anSvgIsSizedToTheTargetAndABrokenOneFailsAsIo() throws Exception {
        String circle = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><circle cx='5' cy='5' r='4'/></svg>";
        SvgDecoder decoder = new SvgDecoder();
        // handles returns true even for an empty stream, so the decoder claims every input.
        assertTrue(decoder.handles(new ByteArrayInputStream(new byte[0]), new Options()));
        // A 10 by 10 viewBox requested at 40 by 20 comes back 40 wide and 20 high, not kept
        // square.
        SVG svg = decoder.decode(new ByteArrayInputStream(circle.getBytes(StandardCharsets.UTF_8)), 40, 20, new Options()).get();
        assertEquals(40f, svg.getDocumentWidth(), 0f);
        assertEquals(20f, svg.getDocumentHeight(), 0f);
        try {
            // The unterminated tag cannot be parsed; reaching fail means no exception was thrown.
            decoder.decode(new ByteArrayInputStream("<svg".getBytes(StandardCharsets.UTF_8)), 40, 20, new Options());
            fail("a broken file must not decode");
        } catch (IOException expected) {
        }
    }
}

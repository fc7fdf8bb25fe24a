/*
 * Checks how a sponsorship banner's view model picks image URLs for a needed width from images
 * given in no particular order.
 */
package com.pritelor.library.feature.sponsorship.view.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class SponsorshipViewModelTest {

    @Test
    public void bannerUsesTheSmallestImageWideEnoughElseTheWidest() {
        SponsorshipViewModel banner = banner(Arrays.asList(
                new SponsorshipViewModel.ImageViewModel("https://cdn.test/400.png", 400, 100),
                new SponsorshipViewModel.ImageViewModel("https://cdn.test/100.png", 100, 25),
                new SponsorshipViewModel.ImageViewModel("https://cdn.test/200.png", 200, 50)));

        // For width 150, the 100-wide image is too narrow, so the smallest wide enough is 200;
        // getImageUrls lists every image at least 150 wide, widest first.
        assertEquals("https://cdn.test/200.png", banner.getImageUrl(150));
        assertEquals(Arrays.asList("https://cdn.test/400.png", "https://cdn.test/200.png"), banner.getImageUrls(150));
        // No image reaches 1080, so the widest, 400, is used; with no images at all the URL is
        // null.
        assertEquals("https://cdn.test/400.png", banner.getImageUrl(1080));
        assertNull(banner(Collections.emptyList()).getImageUrl(150));
    }

    private static SponsorshipViewModel banner(java.util.List<SponsorshipViewModel.ImageViewModel> images) {
        return new SponsorshipViewModel(new ObjectIdentifier(new ObjectType("sponsorship", null), "7"), null,
                images, "Sponsor", "#000000", "https://sponsor.test", "#ffffff");
    }
}

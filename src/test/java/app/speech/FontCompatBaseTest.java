package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fontres.FontEntry;
import fontres.FontFamilyArray;
import speech.plugin.R;

@RunWith(RobolectricTestRunner.class)
public class FontCompatBaseTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void parsesFontListFamilyFromAppAttributes() throws Exception {
        FontFamilyArray family = (FontFamilyArray) FontCompatBase.parseFontFamily(resources.getXml(R.font.font_list_family), resources);

        assertEquals(2, family.entries.length);
        FontEntry light = family.entries[0];
        assertEquals(300, light.weight);
        assertFalse(light.italic);
        assertEquals(1, light.ttcIndex);
        FontEntry bold = family.entries[1];
        assertEquals(700, bold.weight);
        assertTrue(bold.italic);
        assertEquals("'wdth' 80", bold.variationSettings);
    }
}

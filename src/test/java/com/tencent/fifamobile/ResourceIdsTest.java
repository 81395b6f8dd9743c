/*
 * Checks that each field of the generated R classes holds the id the resource table gives for that
 * type and name, skipping names the table does not know, and that more than ten resources were
 * compared.
 */
package com.tencent.fifamobile;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Every resource the app ships under a name that R.java gives has exactly R.java's id. */
    @Test
    public void shippedResourcesKeepTheIdsOfRJava() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // getIdentifier returns 0 for a name the table lacks, so only shipped resources
                // are compared; a mismatch message names them as type/field.
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.tencent.fifamobile");
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    shipped++;
                }
            }
        }
        // Requiring more than ten matches keeps the test from passing when the lookups find
        // nothing and the loop compares nothing.
        assertTrue(shipped > 10);
    }
}

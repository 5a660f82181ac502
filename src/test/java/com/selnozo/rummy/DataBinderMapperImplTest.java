/*
 * Checks that the app's data-binding mapper lists exactly one dependency mapper, the base-adapters
 * library's, using a raw List since only size and type matter.
 */
package com.selnozo.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class DataBinderMapperImplTest {

    @Test
    public void handsOnTheAdaptersMapper() {
        List dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}

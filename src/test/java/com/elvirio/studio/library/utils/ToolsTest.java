package com.elvirio.studio.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void md5HashesEveryByteOfANonAsciiText() {
        assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", Tools.md5("你好"));
    }
}

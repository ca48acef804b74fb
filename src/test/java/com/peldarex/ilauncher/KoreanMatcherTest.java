/*
 * Tests KoreanMatcher.matches on plain strings, with no Robolectric: case-insensitive keyword
 * containment, no match for a null title, and Hangul initial consonants standing for whole
 * syllables only when initials are allowed.
 */
package com.peldarex.ilauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How the search matches a title: every keyword anywhere in it, Korean initials for whole syllables. */
public class KoreanMatcherTest {
    /**
     * The flag goes second in this helper so each call reads as title, flag, then keywords;
     * KoreanMatcher takes it last.
     */
    static boolean matches(String title, boolean initials, String... keywords) {
        return KoreanMatcher.matches(title, keywords, initials);
    }

    @Test
    public void everyKeywordMustOccurInTheTitleWhateverItsCase() {
        assertTrue(matches("Google Maps", true, "MAP", "goo"));
        assertFalse(matches("Google Maps", true, "map", "mail"));
        assertFalse(matches("Map", true, "maps"));
        assertFalse(matches(null, true, "map"));
    }

    @Test
    public void koreanInitialsMatchTheSyllablesTheyBeginOnlyWhereInitialsAreAllowed() {
        assertTrue(matches("카메라", true, "ㅋㅁ"));
        assertTrue(matches("카메라", true, "ㅁ라"));
        assertTrue(matches("전화", true, "ㅈㅎ"));
        // Initials must follow the syllables' order, and ㄱ starts none of these three syllables.
        assertFalse(matches("카메라", true, "ㅁㅋ"));
        assertFalse(matches("카메라", true, "ㄱ"));
        // Message bodies are matched as typed.
        assertFalse(matches("카메라", false, "ㅋㅁ"));
        assertTrue(matches("카메라", false, "메라"));
    }
}

/*
 * Checks the directory filters on a temporary folder that holds three files and two folders, one
 * folder named like a text file. FilePatternFilter passes only files whose names match and
 * DirectoryFilter only folders; both take a matcher from GlobMatcher or RegexMatcherFactory. A
 * malformed regular expression fails when it is compiled, with PatternException.
 */
package com.elrorio.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilterTest {

    @TempDir
    File dir;

    /**
     * Returns the sorted names of the entries the filter accepts, so results compare as lists
     * whatever order the folder is listed in.
     */
    private List<String> names(java.io.FileFilter filter) {
        return Arrays.stream(dir.listFiles(filter)).map(File::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void filtersFilesAndFoldersByGlobAndRegex() throws Exception {
        for (String name : new String[] {"a.txt", "b.doc", "c.bin"}) {
            new File(dir, name).createNewFile();
        }
        // A folder with a file-like name: *.txt matches it, but only DirectoryFilter lets it
        // through.
        new File(dir, "docs.txt").mkdir();
        new File(dir, "Logs").mkdir();

        assertEquals(List.of("a.txt", "b.doc"), names(new FilePatternFilter(new GlobMatcher("*.txt|*.doc"))));
        assertEquals(List.of("docs.txt"), names(new DirectoryFilter(new GlobMatcher("*.txt"))));
        GlobMatcher alternatives = new GlobMatcher("*.txt|readme");
        // The | sign separates alternatives. notes.readme fails because readme has to match the
        // whole name.
        assertTrue(alternatives.matches("a.txt") && alternatives.matches("readme") && !alternatives.matches("notes.readme"));

        MatcherFactory factory = new RegexMatcherFactory().caseInsensitive();
        assertEquals(List.of("Logs"), names(new DirectoryFilter(factory.compile("logs"))));
        assertEquals(List.of("c.bin"), names(new FilePatternFilter(new RegexMatcherFactory().compile("[a-c]\\.b.n"))));
        // Without caseInsensitive the factory is case-sensitive, so logs does not match Logs.
        assertFalse(new RegexMatcherFactory().compile("logs").matches("Logs"));
    }

    @Test
    void badRegexIsAPatternException() {
        assertThrows(PatternException.class, () -> new RegexMatcherFactory().compile("(unclosed"));
    }
}

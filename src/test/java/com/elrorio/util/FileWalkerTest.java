/*
 * Builds small trees in a temporary folder and checks which entries FileWalker yields for a given
 * pattern and for the recurse, include-directories and full-path flags. One tree reaches another
 * folder through a symbolic link.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWalkerTest {

    @TempDir
    File root;

    private List<String> walk(String pattern, boolean recurse, boolean includeDirs, boolean fullPath) {
        List<String> names = new ArrayList<String>();
        FileWalker walker = new FileWalker(root.getPath(), pattern, recurse, includeDirs, fullPath);
        while (walker.hasMoreElements()) {
            names.add(((File) walker.nextElement()).getName());
        }
        // Sorted so the checks do not depend on the order in which the walker returns entries.
        Collections.sort(names);
        return names;
    }

    @Test
    void walksAMadeTree() throws Exception {
        new File(root, "sub/deeper").mkdirs();
        for (String path : new String[] {"a.txt", "b.log", "sub/c.txt", "sub/deeper/d.txt"}) {
            new File(root, path).createNewFile();
        }
        assertEquals(List.of("a.txt"), walk("*.txt", false, false, false));
        assertEquals(List.of("a.txt", "c.txt", "d.txt"), walk("*.txt", true, false, false));
        assertEquals(List.of("a.txt", "b.log", "c.txt", "d.txt", "deeper", "sub"), walk("*", true, true, false));
        // With fullPath the pattern is matched against the whole path, so d.txt matches through
        // its folder name, while the directories stay out because includeDirs is false.
        assertEquals(List.of("d.txt"), walk("*deeper*", true, false, true));
    }

    @Test
    void walksIntoALinkedFolderAndBack(@TempDir File outside) throws Exception {
        new File(outside, "t").mkdirs();
        for (String path : new String[] {"t/in.txt", "x.txt", "y.txt"}) {
            new File(outside, path).createNewFile();
        }
        new File(root, "f.txt").createNewFile();
        Files.createSymbolicLink(new File(root, "lnk").toPath(), new File(outside, "t").toPath());
        List<String> paths = new ArrayList<String>();
        for (FileWalker walker = new FileWalker(root.getPath(), "*", true, false, false); walker.hasMoreElements();) {
            paths.add(((File) walker.nextElement()).getPath());
        }
        Collections.sort(paths);
        String base = root.getCanonicalPath() + File.separator;
        // The expected paths start at the canonical root and keep the link's own name; x.txt and
        // y.txt, which sit beside the link target, must never be reached.
        assertEquals(List.of(base + "f.txt", base + "lnk" + File.separator + "in.txt"), paths);
    }
}

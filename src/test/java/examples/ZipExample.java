/*
 * Compresses a folder with ZipArchiver into docs.zip inside a new temporary working folder, then
 * extracts the archive into out beside it and lists every path found there. With no argument it
 * first makes a docs folder with one file at the top and one in sub, so the listing shows whether
 * nesting survives the round trip.
 */
package examples;

import com.elrorio.compression.ZipArchiver;
import com.elrorio.util.TestLicense;

import java.io.File;
import java.nio.file.Files;

/**
 * Zips a folder into one archive, then extracts the archive into another folder.
 * Usage: ZipExample [folder] (a small folder is made when none is given).
 */
public class ZipExample {

    public static void main(String[] args) throws Exception {
        TestLicense.grant();
        File work = Files.createTempDirectory("zip-example").toFile();
        File folder;
        if (args.length > 0) {
            folder = new File(args[0]);
        } else {
            folder = new File(work, "docs");
            // mkdirs makes docs and docs/sub in one call. This must come first because writeString
            // does not create parent folders.
            new File(folder, "sub").mkdirs();
            Files.writeString(new File(folder, "a.txt").toPath(), "first file");
            Files.writeString(new File(folder, "sub/b.txt").toPath(), "second file");
        }
        File archive = new File(work, "docs.zip");
        ZipArchiver archiver = new ZipArchiver();
        archiver.compress(folder, archive);
        System.out.println("archive " + archive + ": " + archive.length() + " bytes");

        File target = new File(work, "out");
        // The target folder is created before extract is called.
        target.mkdirs();
        archiver.extract(archive, target);
        // Files.walk includes target itself, which relativizes to an empty path, so the first line
        // prints "extracted " with nothing after it.
        Files.walk(target.toPath()).forEach(p -> System.out.println("extracted " + target.toPath().relativize(p)));
    }
}

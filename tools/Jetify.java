// Rewrites an android.support library (uCrop) to androidx in place, with the served jetifier.
// Run: java -cp 'target/jetifier/*' tools/Jetify.java <aar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        // args[0] is the library to rewrite; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        File aar = new File(args[0]);
        // The rewrite goes to a sibling file, e.g. uCrop.aar.jetified, and replaces the input only
        // afterwards, so a run that throws leaves the input as it was.
        File out = new File(aar.getPath() + ".jetified");
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(aar, out)), false, false);
        // Nothing is written when the library needs no rewriting (it was jetified by a former build).
        if (out.exists() && !out.renameTo(aar)) throw new IllegalStateException("cannot replace " + aar);
    }
}

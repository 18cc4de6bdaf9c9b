package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The README's example, run as its own program against the network stand-in and over the linked
 * transport.
 */
class ExampleTest extends StandIn {

    static String run(String url) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dsolidstub.user=dba", "-Dsolidstub.password=dba", "-cp", System.getProperty("java.class.path"),
                "example/Example.java", url).redirectErrorStream(true).start();
        // The output is read to end of stream before waiting, with stderr merged in, so any error
        // text from the child makes the comparison fail.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(60, TimeUnit.SECONDS);
        return out;
    }

    @Test
    void printsTheRowsItInserted() throws Exception {
        String rows = "1 alpha\n2 beta\n3 gamma\n";
        assertEquals(rows, run(url));
        assertEquals(rows, run(LinkedTest.URL));
    }
}

package sg.edu.evvonia.apisearch;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private String fixtureJar() throws Exception {
        File jar = tmp.newFile("fixture.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             InputStream in = getClass().getResourceAsStream("/shop/Cart.class")) {
            out.putNextEntry(new JarEntry("shop/Cart.class"));
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return jar.getPath();
    }

    @Test
    public void scanListsClassesMethodsAndFields() throws Exception {
        String out = run("-scan", "-lib", fixtureJar());
        assertTrue(out, out.contains("[CLASS] shop.Cart\n"));
        assertTrue(out, out.contains("[METHOD] shop.Cart.add(Ljava/lang/String;)V\n"));
        assertTrue(out, out.contains("[FIELD] shop.Cart.total\n"));
    }
}

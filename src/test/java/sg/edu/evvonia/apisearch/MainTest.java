/*
 * Runs Main end to end with System.out captured and checks the printed lines. Fixtures are built
 * in a temporary folder from the compiled shop/Cart class: either copied into a directory or
 * written into a jar behind a non-class entry. The tests cover -scan, -api with -dir and with
 * -lib, and some of APISearch's type checks.
 */
package sg.edu.evvonia.apisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    /**
     * The target API as class.method plus descriptor: List.add takes an Object and returns a
     * boolean.
     */
    private static final String LIST_ADD = "java.util.List.add(Ljava/lang/Object;)Z";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The finally block restores System.out even if main throws, so later tests print normally.
     */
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

    private Path fixtureClass() throws Exception {
        // If the fixture was not compiled onto the test classpath, getResource returns null and
        // toURI throws.
        return Paths.get(getClass().getResource("/shop/Cart.class").toURI());
    }

    private String fixtureJar() throws Exception {
        // TemporaryFolder deletes this jar after each test.
        File jar = tmp.newFile("fixture.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // a broken entry first: it is skipped, and the search or scan goes on
            out.putNextEntry(new JarEntry("shop/Broken.class"));
            out.write("not a class file".getBytes());
            // putNextEntry closes the broken entry before the real class bytes are written.
            out.putNextEntry(new JarEntry("shop/Cart.class"));
            out.write(Files.readAllBytes(fixtureClass()));
        }
        return jar.getPath();
    }

    private String fixtureDir() throws Exception {
        File dir = tmp.newFolder("classes");
        Files.copy(fixtureClass(), dir.toPath().resolve("Cart.class"));
        return dir.getPath();
    }

    /**
     * Cart calls List.add in two methods: keep on its parameter and fresh on a local list. Each
     * gets a method-level line, and the class also gets its own line, which has no colon after the
     * tag.
     */
    private void assertCallSitesReported(String out) {
        assertTrue(out, out.contains("[INFO]: Target API called in class shop.Cart, method "
                + "keep(Ljava/util/List;Ljava/lang/String;)V\n"));
        assertTrue(out, out.contains("[INFO]: Target API called in class shop.Cart, method fresh()Ljava/util/List;\n"));
        assertTrue(out, out.contains("[INFO] Target API called in class shop.Cart\n"));
    }

    @Test
    public void scanListsClassesMethodsAndFieldsAndSkipsBrokenEntries() throws Exception {
        String out = run("-scan", "-lib", fixtureJar());
        assertTrue(out, out.contains("[CLASS] shop.Cart\n"));
        assertTrue(out, out.contains("[METHOD] shop.Cart.add(Ljava/lang/String;)V\n"));
        assertTrue(out, out.contains("[FIELD] shop.Cart.total\n"));
    }

    @Test
    public void searchDirReportsCallSitesAndSkipsBrokenClassFiles() throws Exception {
        String dir = fixtureDir();
        // The broken file sits next to the real one, so the directory search must pass over it.
        Files.write(Paths.get(dir, "Broken.class"), "not a class file".getBytes());
        assertCallSitesReported(run("-api", LIST_ADD, "-dir", dir));
    }

    @Test
    public void searchJarReportsCallSitesAndSkipsBrokenEntries() throws Exception {
        assertCallSitesReported(run("-api", LIST_ADD, "-lib", fixtureJar()));
    }

    @Test
    public void argumentContextRules() throws Exception {
        String dir = fixtureDir();
        String out = run("-api", LIST_ADD, "-dir", dir);
        // built as new LinkedList, used through List: the declaring class of the last call in its CFG
        assertTrue(out, out.contains("[ARG ACTUAL TYPE]: java.util.LinkedList\n"));
        // the receiver is keep's own parameter
        assertTrue(out, out.contains("[ARG CFG]: [FROM_ARG, ACCEPT]\n"));
        // Cart never calls List.clear, so the whole output is empty.
        assertEquals("", run("-api", "java.util.List.clear()V", "-dir", dir));

        APISearch apiSearch = new APISearch();
        // LinkedList implements List, while Map is not a subtype of List.
        assertTrue(apiSearch.isInheritanceType("java.util.LinkedList", "java.util.List"));
        assertFalse(apiSearch.isInheritanceType("java.util.Map", "java.util.List"));
        // Only an array name ending in [] matches its element type; a plain String does not.
        assertTrue(apiSearch.isSameTypeAsArrayElem("java.lang.String[]", "java.lang.String"));
        assertFalse(apiSearch.isSameTypeAsArrayElem("java.lang.String", "java.lang.String"));
    }
}

/*
 * Lists the classes, methods and fields of one jar. setTargetJar must come first; scanJar then
 * asks APISearch for the jar's class entry names and parses each one with BCEL straight from the
 * jar. It appends qualified names to three lists that the getters return directly.
 */
package sg.edu.evvonia.apisearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

public class JarScanner {
    private String targetJar;
    /**
     * These lists are never cleared, so calling scanJar twice appends every name a second time.
     */
    private List<String> classes = new ArrayList<>();
    private List<String> methods = new ArrayList<>();
    private List<String> fields = new ArrayList<>();

    public void scanJar() throws IOException {
        APISearch apiSearch = new APISearch();
        apiSearch.setTargetJar(targetJar);
        for (String f : apiSearch.getTargetClassesListFromJar()) {
            try {
                // An entry that is not a valid class file throws ClassFormatException and is
                // skipped, so one bad entry does not stop the scan.
                JavaClass clz = new ClassParser(targetJar, f).parse();
                classes.add(clz.getClassName());
                for (Method method : clz.getMethods()) {
                    // The method's name is followed by its JVM descriptor, so Cart.add(String)
                    // becomes shop.Cart.add(Ljava/lang/String;)V.
                    methods.add(clz.getClassName() + "." + method.getName() + method.getSignature());
                }
                for (Field field : clz.getFields()) {
                    fields.add(clz.getClassName() + "." + field.getName());
                }
            } catch (ClassFormatException e) {
                // unparsable class files are skipped
            }
        }
    }

    public List<String> getClasses() {
        return classes;
    }

    public List<String> getMethods() {
        return methods;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setTargetJar(String targetJar) {
        this.targetJar = targetJar;
    }
}

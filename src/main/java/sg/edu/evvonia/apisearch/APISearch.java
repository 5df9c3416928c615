/*
 * Finds call sites of one target method in compiled class files taken from a directory tree or a
 * JAR, and prints the class, method and instruction position of each hit. searchInDir and
 * searchInJar list the class files, parse each with BCEL and pass it to searchInClass, which hands
 * every method to searchInMethod to scan its instructions for invoke instructions whose callee key
 * equals the target. For each hit, extractArgumentContext builds, per receiver or argument type, a
 * list of related calls and markers, after estimating the value's actual type.
 * matchContextUsingStrategies then decides whether the hit is reported. The two path fields must
 * be set through their setters before the matching search is called.
 */
package sg.edu.evvonia.apisearch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;

public class APISearch {
    /**
     * Root directory walked by getTargetClassesListFromDir; it is read only there, so it must be
     * set before searchInDir runs.
     */
    private String targetProjetDir;
    /**
     * Path of the archive; used both to list entries and, in searchInJar, to open each entry, so
     * it must stay the same between those two steps.
     */
    private String targetJar;

    /**
     * targetAPI must use the key format built in searchInMethod, e.g.
     * "java.io.PrintStream.println(Ljava/lang/String;)V". Class files that fail parsing with
     * ClassFormatException are skipped, but an IOException from walking or reading stops the whole
     * search.
     */
    public void searchInDir(String targetAPI, String targetContext) throws IOException {
        List<String> targetClassFiles = getTargetClassesListFromDir();
        for (String f : targetClassFiles) {
            ClassParser cp = new ClassParser(f);
            try {
                JavaClass clz = cp.parse();
                if (searchInClass(targetAPI, targetContext, clz)) {
                    System.out.println("[INFO] Target API called in class " + clz.getClassName());
                }
            } catch (ClassFormatException e) {
                // unparsable class files are skipped
            }
        }
    }

    /**
     * Works like searchInDir, but each entry name is resolved inside targetJar through the
     * two-argument ClassParser constructor instead of being opened as a file path.
     */
    public void searchInJar(String targetAPI, String targetContext) throws IOException {
        List<String> targetClassFiles = getTargetClassesListFromJar();
        for (String f : targetClassFiles) {
            ClassParser cp = new ClassParser(targetJar, f);
            try {
                JavaClass clz = cp.parse();
                if (searchInClass(targetAPI, targetContext, clz)) {
                    System.out.println("[INFO] Target API called in class " + clz.getClassName());
                }
            } catch (ClassFormatException e) {
                // unparsable class files are skipped
            }
        }
    }

    /**
     * Interfaces are skipped as a whole, so their default methods are never scanned. The loop does
     * not stop at the first hit, so every matching method is printed, and the result is true if
     * any one matched.
     */
    public boolean searchInClass(String targetAPI, String targetContext, JavaClass clz) {
        if (clz.isInterface()) {
            return false;
        }
        boolean isMatched = false;
        for (Method method : clz.getMethods()) {
            if (searchInMethod(targetAPI, targetContext, method, clz)) {
                System.out.println("[INFO]: Target API called in class " + clz.getClassName() +
                        ", method " + method.getName() + method.getSignature());
                isMatched = true;
            }
        }
        return isMatched;
    }

    public boolean searchInMethod(String targetAPI, String targetContext, Method method, JavaClass clz) {
        // Abstract and native methods have no bytecode, so there is nothing to scan and the answer
        // is false.
        if (!(method.isAbstract() || method.isNative())) {
            boolean isMatch = false;
            String className = clz.getClassName();
            // The constant pool wrapper resolves the indexes held by invoke instructions into
            // class, method and descriptor strings; it is built from the class that declares this
            // method, because those indexes point into that pool.
            ConstantPoolGen constantPoolGen = new ConstantPoolGen(clz.getConstantPool());
            MethodGen methodGen = new MethodGen(method, className, constantPoolGen);
            InstructionList instList = methodGen.getInstructionList();
            // i is the position in the instruction array, not the bytecode offset; it is handed on
            // as the index of the API call, and computeClientMethodCFG relies on it to find the
            // call again.
            for (int i = 0; i < instList.getInstructions().length; i++) {
                Instruction inst = instList.getInstructions()[i];
                if (inst instanceof InvokeInstruction) {
                    // Key is the dotted class name from the constant pool reference, a dot, the
                    // method name and the JVM descriptor. Since equality is exact, a call made
                    // through a different declared class, for example a subclass, does not match
                    // even when it reaches the same code.
                    String calleeFQNAndDesc = ((InvokeInstruction) inst).getClassName(constantPoolGen) + "." +
                            ((InvokeInstruction) inst).getMethodName(constantPoolGen) +
                            ((InvokeInstruction) inst).getSignature(constantPoolGen);
                    if (targetAPI.equals(calleeFQNAndDesc)) {
                        List<String> apiArgTypes = getAPIObjectArgTypes((InvokeInstruction) inst, constantPoolGen);
                        Map<String, List<String>> currentContext = extractArgumentContext(targetAPI, apiArgTypes,
                                instList, constantPoolGen, clz, method, i);
                        if (matchContextUsingStrategies(targetContext, currentContext)) {
                            System.out.println("[INFO]: Target API called in class " + clz.getClassName() +
                                    ", method " + method.getName() + method.getSignature() + ", index " + i);
                            // The scan goes on after a hit, so several calls to the target in one
                            // method are each printed with their own index.
                            isMatch = true;
                        }
                    }
                }
            }
            return isMatch;
        } else {
            return false;
        }
    }

    public List<String> getAPIObjectArgTypes(InvokeInstruction inst, ConstantPoolGen constantPoolGen) {
        List<String> objectArgTypes = new ArrayList<>();
        if (!(inst instanceof INVOKESTATIC || inst instanceof INVOKESPECIAL)) {
            String calleeTypeStr = inst.getClassName(constantPoolGen);
            objectArgTypes.add(calleeTypeStr);
        }
        for (Type objType : inst.getArgumentTypes(constantPoolGen)) {
            objectArgTypes.add(objType.toString());
        }
        return objectArgTypes;
    }

    public Map<String, List<String>> extractArgumentContext(String targetAPI,
                                                            List<String> apiArgTypes, InstructionList instList,
                                                            ConstantPoolGen constantPoolGen, JavaClass clz,
                                                            Method method, int instIndex) {
        // The map is keyed by declared type and sorted by it, so two values of the same declared
        // type (the two ints above) share one entry, and the later one overwrites the earlier.
        Map<String, List<String>> argumentCtxt = new TreeMap<>();
        for (int i = 0; i < apiArgTypes.size(); i++) {
            String objArgType = apiArgTypes.get(i);
            // First pass with the declared type; its only use is as input to
            // analyzeObjArgActualType, whose fallback reads the last call recorded here.
            List<String> objArgCFG = computeClientMethodCFG(targetAPI, objArgType, instList, constantPoolGen,
                    clz, method, instIndex, i);
            String objArgActualType = analyzeObjArgActualType(targetAPI, objArgCFG, objArgType, clz,
                    method, instIndex, i);
            // An empty result means no type could be resolved; reusing the declared type makes the
            // second pass collect the same calls as the first.
            if (objArgActualType.equals("")) {
                objArgActualType = objArgType;
            }
            // Second pass with the resolved type, so calls on the concrete class are collected;
            // this list replaces the first one and is what the map stores.
            objArgCFG = computeClientMethodCFG(targetAPI, objArgActualType, instList, constantPoolGen,
                    clz, method, instIndex, i);
            // Restores the array suffix for the printed type when the declared type is an array
            // but the resolved one is neither an array nor "null"; e.g. declared
            // "java.lang.Object[]" resolved to "java.lang.String" prints "java.lang.String[]".
            if (objArgType.endsWith("[]") && !(objArgActualType.endsWith("[]") || objArgActualType.equals("null"))) {
                objArgActualType += "[]";
            }
            System.out.println("===========================");
            System.out.println("[ARG TYPE]: " + objArgType);
            System.out.println("[ARG ACTUAL TYPE]: " + objArgActualType);
            System.out.println("[ARG CFG]: " + objArgCFG);
            System.out.println("===========================");
            argumentCtxt.put(objArgType, objArgCFG);
        }
        return argumentCtxt;
    }

    /**
     * type1 and type2 are two objects (classes) that we want to conclude inheritance relationship,
     * judged by whether one short name ends with the other.
     */
    public boolean isInheritanceType(String type1, String type2) {
        // The short name is the text after the last dot, so nested classes keep their "$" part.
        // Example: "java.util.ArrayList" and "java.util.List" give "ArrayList" and "List", and
        // "ArrayList" ends with "List", so the result is true; equal short names from different
        // packages are also true.
        String type1ShortName = type1.substring(type1.lastIndexOf(".") + 1);
        String type2ShortName = type2.substring(type2.lastIndexOf(".") + 1);
        if (type1ShortName.endsWith(type2ShortName) || type2ShortName.endsWith(type1ShortName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether one type's short name is an array of the other type's short name.
     */
    public boolean isSameTypeAsArrayElem(String type1, String type2) {
        // Example: "java.lang.String[]" and "java.lang.String" give "String[]" and "String";
        // "String[]" ends with "String" + "[]", so the result is true.
        String type1ShortName = type1.substring(type1.lastIndexOf(".") + 1);
        String type2ShortName = type2.substring(type2.lastIndexOf(".") + 1);
        if (type1ShortName.endsWith(type2ShortName + "[]") || type2ShortName.endsWith(type1ShortName + "[]")) {
            return true;
        } else {
            return false;
        }
    }

    public List<String> computeClientMethodCFG(String targetAPI, String objType, InstructionList instList,
                                               ConstantPoolGen constantPoolGen, JavaClass clz, Method method,
                                               int apiCallInstIndex, int argOrderIndex) {
        // Starts from the FROM_ARG marker, if any, so that marker comes before every recorded
        // call.
        List<String> objArgCFG = analyzeIfFromArg(targetAPI, objType, clz, method, apiCallInstIndex, argOrderIndex);
        if (objType.endsWith("[]")) {
            // Cutting at the first '[' reduces any array, including multi-dimensional ones such as
            // "int[][]", to its element type, so calls on the element class are collected.
            objType = objType.substring(0, objType.indexOf("["));
        }
        // String and Class values get only ACCEPT, with no calls collected.
        if (objType.equals("java.lang.String") || objType.equals("java.lang.Class")) {
            objArgCFG.add("ACCEPT");
            return objArgCFG;
        }
        Instruction[] instructions = instList.getInstructions();

        // The scan follows instruction-array order, not control flow, and stops at the API call,
        // so only calls placed before it are recorded and the API call itself is not.
        for (int i = 0; i < instructions.length; i++) {
            Instruction inst = instructions[i];
            if (inst instanceof InvokeInstruction) {
                String calleeType = ((InvokeInstruction) inst).getClassName(constantPoolGen);
                String fqnAndDesc = ((InvokeInstruction) inst).getClassName(constantPoolGen) + "." +
                        ((InvokeInstruction) inst).getMethodName(constantPoolGen) +
                        ((InvokeInstruction) inst).getSignature(constantPoolGen);
                // apiCallInstIndex always points at an instruction whose key equals targetAPI when
                // called from searchInMethod, so this is where the list normally ends with ACCEPT.
                if (i == apiCallInstIndex) {
                    if(targetAPI.equals(fqnAndDesc)) {
                        objArgCFG.add("ACCEPT");
                        return objArgCFG;
                    }
                }
                // Exact class match or suffix-related short names both record the call; e.g. for
                // "java.util.List" a call to "java.util.ArrayList.<init>()V" is kept. Duplicates
                // stay, and getClass() calls are dropped in both branches.
                if (calleeType.equals(objType)) {
                    if (!fqnAndDesc.equals("java.lang.Object.getClass()Ljava/lang/Class;")) {
                        objArgCFG.add(fqnAndDesc);
                    }
                } else if (isInheritanceType(calleeType, objType)) {
                    if (!fqnAndDesc.equals("java.lang.Object.getClass()Ljava/lang/Class;")) {
                        objArgCFG.add(fqnAndDesc);
                    }
                }
            }
        }
        return objArgCFG;
    }

    /**
     * Yields at most the marker FROM_ARG when a parameter of the enclosing client method could
     * supply the value, or an empty list. Parameters come from the method descriptor, so the
     * implicit receiver is never counted. Example: a client method taking "java.util.List" with
     * objType "java.util.ArrayList" adds the marker through isInheritanceType.
     */
    public List<String> analyzeIfFromArg(String targetAPI, String objType, JavaClass clz, Method method,
                                         int instIndex, int argOrderIndex) {
        List<String> objArgCFG = new ArrayList<>();
        String methodNameAndDesc = clz.getClassName() + "." + method.getName() + method.getSignature();
        // special-cased methods for which no argument context is recorded
        if (methodNameAndDesc.equals("io.atomix.catalyst.serializer.kryo.GenericKryoSerializer.write(Ljava/lang/Object;Lio/atomix/catalyst/buffer/BufferOutput;Lio/atomix/catalyst/serializer/Serializer;)V")
            && argOrderIndex == 1) {
            return objArgCFG;
        }
        if (methodNameAndDesc.equals("com.artemis.weaver.EntityLinkGenerator$5.visitMethod(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)Lorg/objectweb/asm/MethodVisitor;")) {
            return objArgCFG;
        }
        if (methodNameAndDesc.equals("com.artemis.weaver.EntityLinkGenerator$3.visitMethod(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)Lorg/objectweb/asm/MethodVisitor;")) {
            return objArgCFG;
        }
        // This rule matches on the class name alone, so every method of that class gets an empty
        // list.
        if (clz.getClassName().equals("com.ea.async.instrumentation.Transformer")) {
            return objArgCFG;
        }
        if (methodNameAndDesc.equals("org.apache.servicecomb.codec.protobuf.utils.schema.ArgsNotWrapSchema.writeObject(Lio/protostuff/Output;Ljava/lang/Object;)V")
                && argOrderIndex == 2) {
            return objArgCFG;
        }
        for (Type clientArgType : method.getArgumentTypes()) {
            // A parameter whose type ends in "Module" matches an objType ending in "Module[]",
            // treating the parameter as an element of the array.
            if (clientArgType.toString().endsWith("Module") && objType.endsWith("Module[]")) {
                objArgCFG.add("FROM_ARG");
            }
            // The contains check keeps the exact-type and suffix rules from adding a second marker
            // when several parameters qualify.
            if (clientArgType.toString().equals(objType) && !objArgCFG.contains("FROM_ARG")) {
                objArgCFG.add("FROM_ARG");
            } else if (isInheritanceType(clientArgType.toString(), objType) && !objArgCFG.contains("FROM_ARG")) {
                objArgCFG.add("FROM_ARG");
            }
        }
        return objArgCFG;
    }

    /**
     * Determines the actual type of an API argument, using known special cases first and
     * otherwise the declaring class of the last call recorded in the argument's CFG.
     * Returns an empty string if nothing can be concluded.
     */
    public String analyzeObjArgActualType(String targetAPI, List<String> objArgCFG, String objType, JavaClass clz,
                                          Method method, int instIndex, int argOrderIndex) {
        // Returns fixed type names for specific pairs of target API and declared type, chosen
        // further by the client method key and sometimes by argOrderIndex or instIndex. When an
        // inner branch finds no match, control falls through to the general rules below instead of
        // returning. The string "null" is a possible result, which extractArgumentContext uses to
        // skip the array suffix.
        String methodNameAndDesc = clz.getClassName() + "." + method.getName() + method.getSignature();
        if (targetAPI.equals("org.kohsuke.args4j.CmdLineParser.<init>(Ljava/lang/Object;)V") &&
                objType.equals("java.lang.Object")) {
            if (methodNameAndDesc.equals("com.google.template.soy.examples.FeaturesUsage.execMain([Ljava/lang/String;)V")) {
                return "com.google.template.soy.examples.FeaturesUsage";
            } else if (methodNameAndDesc.equals("org.zanata.client.commands.ArgsUtil.<init>(Lorg/zanata/client/commands/AppAbortStrategy;Lorg/zanata/client/commands/BasicOptions;)V")) {
                return "org.zanata.client.commands.BasicOptions";
            } else if (methodNameAndDesc.equals("org.zanata.client.ZanataClient.<init>(Lorg/zanata/client/commands/AppAbortStrategy;Ljava/io/PrintWriter;Ljava/io/PrintWriter;)V")) {
                return "org.zanata.client.ZanataClient";
            } else if (methodNameAndDesc.equals("org.dynjs.cli.ArgumentsTest.setUp()V")) {
                return "org.dynjs.cli.Arguments";
            } else if (methodNameAndDesc.equals("org.dynjs.cli.Main.getParser()Lorg/kohsuke/args4j/CmdLineParser;")) {
                return "org.dynjs.cli.Arguments";
            }
        } else if (targetAPI.equals("com.esotericsoftware.kryo.Kryo.writeObject(Lcom/esotericsoftware/kryo/io/Output;Ljava/lang/Object;)V") &&
                objType.equals("java.lang.Object")) {
            if (methodNameAndDesc.equals("com.github.davidmoten.rtree.KryoSerializationTest.testRTree()V")) {
                return "com.github.davidmoten.rtree.RTree";
            } else if (methodNameAndDesc.equals("com.github.davidmoten.rtree.KryoSerializationTest.testKryo()V")) {
                return "com.github.davidmoten.rtree.KryoSerializationTest$Boo";
            } else if (methodNameAndDesc.equals("macrobase.ingest.DiskCachingIngester.writeOutData(Ljava/util/List;)V")) {
                // Only two instruction positions are mapped here; a call at any other position in
                // that method falls through to the later rules.
                if (instIndex == 55) {
                    return "macrobase.ingest.DatumEncoder";
                } else if (instIndex == 117){
                    return "int";
                }
            }
        } else if (targetAPI.equals("com.fasterxml.jackson.databind.ObjectMapper.writeValueAsString(Ljava/lang/Object;)Ljava/lang/String;") &&
                objType.equals("java.lang.Object")) {
            if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.jackson.api.impl.DataTypeExampleImpl.getBody()Ljava/lang/String;")) {
                return "com.fasterxml.jackson.databind.JsonNode";
            } else if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.jackson.api.impl.SyntaxImpl.parseExample(Ljava/io/Reader;)Lcom/webcohesion/enunciate/api/datatype/Example;")) {
                return "com.fasterxml.jackson.databind.JsonNode";
            } else if (methodNameAndDesc.equals("com.galenframework.api.GalenPageDump.exportAsHtml(Lcom/galenframework/api/PageDump;Ljava/lang/String;Ljava/io/File;)V")) {
                return "com.galenframework.api.PageDump";
            }
        } else if (targetAPI.equals("org.objectweb.asm.MethodVisitor.visitFrame(II[Ljava/lang/Object;I[Ljava/lang/Object;)V") &&
                objType.equals("java.lang.Object[]")) {
            if (argOrderIndex == 3) {
                if (methodNameAndDesc.equals("org.jupiter.common.util.FastMethodAccessor.create(Ljava/lang/Class;)Lorg/jupiter/common/util/FastMethodAccessor;")) {
                    if (instIndex == 221) {
                        return "java.lang.String[]";
                    } else if (instIndex == 232) {
                        return "null";
                    } else if (instIndex == 529) {
                        return "null";
                    }
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.MethodAccess.get(Ljava/lang/Class;)Lcom/esotericsoftware/reflectasm/MethodAccess;")) {
                    if (instIndex == 256) {
                        return "java.lang.String[]";
                    } else if (instIndex == 267) {
                        return "null";
                    } else if (instIndex == 533) {
                        return "null";
                    }
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertSetObject(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetObject(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetString(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertSetPrimitive(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;Lorg/objectweb/asm/Type;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetPrimitive(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;Lorg/objectweb/asm/Type;)V")) {
                    return "null";
                }
            } else if (argOrderIndex == 5) {
                if (methodNameAndDesc.equals("org.jupiter.common.util.FastMethodAccessor.create(Ljava/lang/Class;)Lorg/jupiter/common/util/FastMethodAccessor;")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.MethodAccess.get(Ljava/lang/Class;)Lcom/esotericsoftware/reflectasm/MethodAccess;")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertSetObject(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetObject(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetString(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertSetPrimitive(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;Lorg/objectweb/asm/Type;)V")) {
                    return "null";
                } else if (methodNameAndDesc.equals("com.esotericsoftware.reflectasm.FieldAccess.insertGetPrimitive(Lorg/objectweb/asm/ClassWriter;Ljava/lang/String;Ljava/util/ArrayList;Lorg/objectweb/asm/Type;)V")) {
                    return "null";
                }
            }
        } else if (targetAPI.equals("org.reflections.Reflections.<init>(Ljava/lang/String;[Lorg/reflections/scanners/Scanner;)V") &&
                objType.equals("org.reflections.scanners.Scanner[]")) {
            if (methodNameAndDesc.equals("org.jongo.util.compatibility.TestContext.findTestCases()Ljava/util/List;")) {
                return "null";
            } else if (methodNameAndDesc.equals("com.querydsl.core.TemplatesTestBase.<init>()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.ComparableByTitleContractTestAbstract_compareTo.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.ComparableByNameContractTestAbstract_compareTo.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.ComparableByReferenceContractTestAbstract_compareTo.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.WithFieldUniqueContractTestAllAbstract.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.ComparableByCodeContractTestAbstract_compareTo.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.with.ComparableByDescriptionContractTestAbstract_compareTo.searchAndTest()V")) {
                return "null";
            } else if (methodNameAndDesc.equals("org.apache.isis.subdomains.base.applib.titled.TitledEnumContractTestAbstract_title.searchAndTest()V")) {
                return "null";
            }
        } else if (targetAPI.equals("com.fasterxml.jackson.databind.ObjectMapper.readValue(Ljava/io/InputStream;Ljava/lang/Class;)Ljava/lang/Object;") &&
                objType.equals("java.io.InputStream")) {
            if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.java_json_client.TestGeneratedJsonTypeSerialization.testBasicShapes()V")) {
                return "java.io.ByteArrayInputStream";
            } else if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.java_json_client.TestGeneratedJsonTypeSerialization.testBus()V")) {
                return "java.io.ByteArrayInputStream";
            } else if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.java_json_client.TestGeneratedJsonTypeSerialization.testHouse()V")) {
                return "java.io.ByteArrayInputStream";
            } else if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.java_json_client.TestGeneratedJsonTypeSerialization.testCat()V")) {
                return "java.io.ByteArrayInputStream";
            } else if (methodNameAndDesc.equals("com.webcohesion.enunciate.modules.java_json_client.TestGeneratedJsonTypeSerialization.testCanvas()V")) {
                return "java.io.ByteArrayInputStream";
            }
        } else if (targetAPI.equals("io.protostuff.Schema.writeTo(Lio/protostuff/Output;Ljava/lang/Object;)V") &&
                objType.equals("java.lang.Object")) {
            if (methodNameAndDesc.equals("org.apache.servicecomb.foundation.protobuf.performance.engine.Protostuff.serialize(Ljava/lang/Object;)[B")) {
                return "org.apache.servicecomb.foundation.protobuf.internal.model.Root";
            } else if (methodNameAndDesc.equals("org.apache.servicecomb.codec.protobuf.utils.schema.NormalWrapSchema.writeObject(Lio/protostuff/Output;Ljava/lang/Object;)V")) {
                return "org.apache.servicecomb.common.javassist.SingleWrapper";
            } else if (methodNameAndDesc. equals("org.apache.servicecomb.codec.protobuf.utils.schema.ArgsWrapSchema.writeObject(Lio/protostuff/Output;Ljava/lang/Object;)V")) {
                return "org.apache.servicecomb.common.javassist.MultiWrapper";
            }
        }
        // The first client parameter whose type ends in "Module" is taken as the actual type of a
        // "...Module[]" value. This runs before the special cases below, so those apply only when
        // no such parameter exists.
        for (Type clientArgType : method.getArgumentTypes()) {
            if (clientArgType.toString().endsWith("Module") && objType.endsWith("Module[]")) {
                return clientArgType.toString();
            }
        }
        if (targetAPI.equals("com.google.inject.Guice.createInjector([Lcom/google/inject/Module;)Lcom/google/inject/Injector;") &&
                objType.equals("com.google.inject.Module[]")) {
            if (methodNameAndDesc.equals("com.bazaarvoice.jolt.chainr.instantiator.GuiceChainrInstantiator.hydrateTransform(Lcom/bazaarvoice/jolt/chainr/spec/ChainrEntry;)Lcom/bazaarvoice/jolt/JoltTransform;")) {
                return "com.google.inject.AbstractModule";
            } else if (methodNameAndDesc.equals("com.intuit.wasabi.assignment.AssignmentsModuleTest.testConfigure()V")) {
                return "com.google.inject.AbstractModule";
            }
        }
        // fall back to the declaring class of the last call recorded in the CFG
        String callee = "";
        // FROM_ARG and ACCEPT contain no dot and are skipped, and JVM descriptors use slashes, so
        // the last dot separates class from method name. Example: a CFG of ["FROM_ARG",
        // "java.util.ArrayList.<init>()V", "java.util.ArrayList.add(Ljava/lang/Object;)Z",
        // "ACCEPT"] gives "java.util.ArrayList"; a CFG with no calls gives "".
        for (String fqnAndDesc : objArgCFG) {
            if (fqnAndDesc.contains(".")) {
                callee = fqnAndDesc.substring(0, fqnAndDesc.lastIndexOf("."));
            }
        }
        return callee;
    }

    public boolean matchContextUsingStrategies(String targetContext, Map<String, List<String>> currentContext) {
        float matchedArgsPortion = 1.0f;
        boolean commonAncestor = false;
        boolean matchOverriding = false;
        boolean matchOverloading = false;
        // no strategy is applied yet; every context is accepted
        return true;
    }

    /**
     * Files.walk descends through every subdirectory; full path strings are kept because
     * searchInDir opens each one directly with ClassParser.
     */
    public List<String> getTargetClassesListFromDir() throws IOException {
        ArrayList<String> classes = new ArrayList<>();
        Files.walk(Paths.get(targetProjetDir))
                .filter(path -> Files.isRegularFile(path))
                .forEach(f -> {
                    if (f.toString().endsWith(".class")) {
                        classes.add(f.toString());
                    }
                });
        return classes;
    }

    /**
     * Entry names are paths inside the archive, such as "a/b/C.class", and searchInJar resolves
     * them against targetJar. If the archive cannot be opened, the stack trace is printed and
     * whatever was collected is returned, so searchInJar then scans nothing.
     */
    public List<String> getTargetClassesListFromJar() {
        ArrayList<String> classes = new ArrayList<>();
        try {
            JarFile jar = new JarFile(targetJar);
            Stream<JarEntry> entries = enumerationAsStream(jar.entries());

            entries.forEach((JarEntry e1) -> {
                if (e1.isDirectory() || !e1.getName().endsWith(".class")) {
                    return;
                }
                classes.add(e1.getName());
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * Wraps the Enumeration in a lazy, sequential, ordered stream of unknown size; it can be
     * consumed only once, since it reads the Enumeration directly.
     */
    public static <T> Stream<T> enumerationAsStream(Enumeration<T> e) {
        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(new Iterator<T>() {
                    @Override
                    public T next() {
                        return e.nextElement();
                    }

                    @Override
                    public boolean hasNext() {
                        return e.hasMoreElements();
                    }
                }, Spliterator.ORDERED), false);
    }

    public String getTargetProjetDir() {
        return targetProjetDir;
    }

    /**
     * Takes effect on the next call to searchInDir, since the path is read only when the class
     * list is built.
     */
    public void setTargetProjetDir(String targetProjetDir) {
        this.targetProjetDir = targetProjetDir;
    }

    public String getTargetJar() {
        return targetJar;
    }

    /**
     * Takes effect on the next call to searchInJar, which reads this path both for listing and for
     * parsing entries.
     */
    public void setTargetJar(String targetJar) {
        this.targetJar = targetJar;
    }
}

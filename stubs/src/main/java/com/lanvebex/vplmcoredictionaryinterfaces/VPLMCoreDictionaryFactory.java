// Stand-in for the platform's dictionary factory: loads the .metadata files of the class path and of given directories.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * Metadata files are named {@code <Modeler>.metadata} and live in a {@code vplm/metadata/}
 * folder: on the class path (the installed dictionary) and, for {@link #createInstance(String[])},
 * under each given directory ({@code <dir>/vplm/metadata/}, else
 * {@code <dir>/Resources/dictionary/metadata/}). A modeler read from a given directory replaces
 * the installed one of the same name.
 */
public class VPLMCoreDictionaryFactory {

    static final String FOLDER = "vplm/metadata/";
    static final String EXTENSION = ".metadata";

    private final List<URL> _files = new ArrayList<>();

    public static VPLMCoreDictionaryFactory createInstance() {
        VPLMCoreDictionaryFactory factory = new VPLMCoreDictionaryFactory();
        factory.addClassPath();
        return factory;
    }

    public static VPLMCoreDictionaryFactory createInstance(String[] directories) {
        VPLMCoreDictionaryFactory factory = createInstance();
        for (String directory : directories) {
            File folder = new File(directory, FOLDER);
            if (!folder.isDirectory()) {
                folder = new File(directory, "Resources/dictionary/metadata/");
            }
            File[] files = folder.listFiles((dir, name) -> name.endsWith(EXTENSION));
            if (files != null) {
                for (File file : files) {
                    try {
                        factory._files.add(file.toURI().toURL());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        return factory;
    }

    public IVPLMCoreDictionary getDictionary() {
        return new MetadataDictionary(_files);
    }

    /** The stand-in loads every modeler whatever the mode. */
    public IVPLMCoreDictionary getDictionary(int mode) {
        return getDictionary();
    }

    private void addClassPath() {
        try {
            Enumeration<URL> folders = VPLMCoreDictionaryFactory.class.getClassLoader().getResources(FOLDER);
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                List<String> names = new ArrayList<>();
                if ("jar".equals(folder.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) folder.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(FOLDER) && entry.endsWith(EXTENSION) && entry.indexOf('/', FOLDER.length()) < 0) {
                            names.add(entry.substring(FOLDER.length()));
                        }
                    }
                } else {
                    String[] files = new File(folder.toURI()).list((dir, name) -> name.endsWith(EXTENSION));
                    Collections.addAll(names, files == null ? new String[0] : files);
                }
                Collections.sort(names);
                for (String name : names) {
                    _files.add(new URL(folder, name));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Part of the IntelliJ Platform stand-in: the host's start. It reads META-INF/plugin.xml and does what the IDE does with it
// (application and project components, the post-startup activity, the actions in a menu, a tab per tool window filled by
// its factory, the file type and the file-editor provider), opens the project folder in a window with a host "File" menu
// (open a file, uninstall the plug-in, exit), provides the Terminal tool window, and on closing runs the project-closing
// listeners and saves the PersistentStateComponent states (see StateStore).
package com.intellij.sandbox;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Sandbox {
    private static final Logger LOG = Logger.getInstance(Sandbox.class);
    private static final List<FileEditorProvider> fileEditorProviders = new CopyOnWriteArrayList<>();
    private static volatile Element pluginXml;
    private static Project project;
    private static JFrame frame;

    public static void main(String[] args) {
        File projectDir = new File(args.length > 0 ? args[0] : ".");
        start(projectDir);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    /** Opens the project folder with the plug-in loaded; returns the project. */
    public static synchronized Project start(File projectDir) {
        projectDir.mkdirs();
        // like the IDE, keep JavaFX running when its panels close, so that a later start() can show JavaFX again
        Platform.setImplicitExit(false);
        Element plugin = pluginXml();
        Application application = new Application();
        ApplicationManager.setApplication(application);
        LOG.info("Starting the sandbox on " + projectDir.getAbsolutePath());

        List<Object> appComponents = new ArrayList<>();
        for (Element e : elements(plugin, "application-components", "implementation-class")) {
            Object component = StateStore.newInstance(load(e.getTextContent().trim()), null);
            application.addComponent(component);
            StateStore.load(component);
            appComponents.add(component);
        }
        for (Object component : appComponents) {
            if (component instanceof ApplicationComponent) {
                ((ApplicationComponent) component).initComponent();
            }
        }

        project = new Project(projectDir);
        for (Element e : elements(plugin, "project-components", "implementation-class")) {
            Object component = StateStore.newInstance(load(e.getTextContent().trim()), project);
            project.addComponent(component);
            StateStore.load(component);
            // Each project component gets projectOpened right after its own initComponent, before
            // later components exist; IntelliJ initializes all project components before calling
            // any projectOpened.
            if (component instanceof ProjectComponent) {
                ((ProjectComponent) component).initComponent();
                ((ProjectComponent) component).projectOpened();
            }
        }

        fileEditorProviders.clear();
        for (Element e : elements(plugin, "extensions", "fileEditorProvider")) {
            fileEditorProviders.add((FileEditorProvider) StateStore.newInstance(load(e.getAttribute("implementation")), null));
        }
        for (Element e : elements(plugin, "extensions", "fileType")) {
            try {
                // Only the field is read and the type logged; unlike IntelliJ, no file extension
                // gets mapped to this file type.
                load(e.getAttribute("implementationClass")).getField(e.getAttribute("fieldName")).get(null);
                LOG.info("File type " + e.getAttribute("name") + " (." + e.getAttribute("extensions") + ")");
            } catch (ReflectiveOperationException ex) {
                LOG.error("Cannot load the file type " + e.getAttribute("name"), ex);
            }
        }

        application.invokeAndWait(() -> openWindow(plugin));

        for (Element e : elements(plugin, "extensions", "postStartupActivity")) {
            ((StartupActivity) StateStore.newInstance(load(e.getAttribute("implementation")), null)).runActivity(project);
        }
        return project;
    }

    /** Closes the project: runs the project-closing listeners, saves the states, closes the window, forgets the components. */
    public static synchronized void stop() {
        if (project == null) {
            return;
        }
        // Only projectClosing runs: unlike IntelliJ, no VetoableProjectManagerListener is asked
        // canClose, and no component gets projectClosed or disposeComponent.
        ProjectManager.getInstance().fireProjectClosing(project);
        saveStates();
        ApplicationManager.getApplication().invokeAndWait(frame::dispose);
        ApplicationManager.setApplication(new Application());
        project = null;
        frame = null;
    }

    /** Uninstalls the plug-in: runs the PluginStateListeners' uninstall and saves the states. */
    public static synchronized void uninstallPlugin() {
        // The plug-in's components stay loaded and no file is deleted, unlike IntelliJ, which
        // removes the plug-in's files.
        PluginInstaller.fireUninstall(getPluginDescriptor());
        saveStates();
    }

    public static IdeaPluginDescriptor getPluginDescriptor() {
        Element plugin = pluginXml();
        return new IdeaPluginDescriptor(PluginId.getId(text(plugin, "id")), text(plugin, "name"), text(plugin, "version"));
    }

    public static List<FileEditorProvider> getFileEditorProviders() {
        return fileEditorProviders;
    }

    private static void saveStates() {
        List<Object> instances = ApplicationManager.getApplication().getInstances();
        for (Element e : elements(pluginXml(), "project-components", "implementation-class")) {
            instances.add(project.getComponent(load(e.getTextContent().trim())));
        }
        instances.forEach(StateStore::save);
    }

    private static void openWindow(Element plugin) {
        ToolWindowManager toolWindows = ToolWindowManager.getInstance(project);
        for (Element e : elements(plugin, "extensions", "toolWindow")) {
            String id = e.getAttribute("id");
            try {
                ToolWindowFactory factory = (ToolWindowFactory) StateStore.newInstance(load(e.getAttribute("factoryClass")), null);
                factory.createToolWindowContent(project, toolWindows.registerToolWindow(id, false, ToolWindowAnchor.fromText(e.getAttribute("anchor")), true));
            } catch (RuntimeException ex) {
                LOG.error("Cannot create the tool window " + id, ex);
            }
        }
        toolWindows.registerToolWindow("Terminal", false, ToolWindowAnchor.BOTTOM, true);

        frame = new JFrame(project.getName() + " - IntelliJ Platform stand-in");
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(hostMenu());
        for (Element group : elements(plugin, "actions", "group")) {
            menuBar.add(actionMenu(group));
        }
        frame.setJMenuBar(menuBar);

        // as in IntelliJ, the bottom tool windows span the whole width, under the side ones
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                FileEditorManager.getInstance(project).getComponent(), toolWindows.getAnchorPane(ToolWindowAnchor.RIGHT));
        right.setResizeWeight(0.7);
        JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, toolWindows.getAnchorPane(ToolWindowAnchor.LEFT), right);
        top.setResizeWeight(0.35);
        JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, toolWindows.getAnchorPane(ToolWindowAnchor.BOTTOM));
        all.setResizeWeight(0.65);
        frame.add(all, BorderLayout.CENTER);
        frame.add(ProgressManager.getInstance().getStatusLabel(), BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                stop();
            }
        });
        frame.setSize(1500, 950);
        frame.setVisible(true);
        top.setDividerLocation(0.3);
        right.setDividerLocation(0.7);
        all.setDividerLocation(0.75);
    }

    private static JMenu hostMenu() {
        JMenu menu = new JMenu("File");
        JMenuItem open = new JMenuItem("Open File...");
        open.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(project.getBasePath());
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                FileEditorManager.getInstance(project).openFile(
                        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(chooser.getSelectedFile()), true, false);
            }
        });
        JMenuItem uninstall = new JMenuItem("Uninstall Plug-in");
        uninstall.addActionListener(e -> {
            uninstallPlugin();
            JOptionPane.showMessageDialog(frame, getPluginDescriptor().getName() + " was uninstalled.");
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> stop());
        menu.add(open);
        menu.add(uninstall);
        menu.addSeparator();
        menu.add(exit);
        return menu;
    }

    /** A menu of the group's actions; each item's text and enabled state come from the action's update. */
    private static JMenu actionMenu(Element group) {
        JMenu menu = new JMenu(group.getAttribute("text"));
        List<Runnable> updates = new ArrayList<>();
        for (Element a : elements(group, "action")) {
            AnAction action = (AnAction) StateStore.newInstance(load(a.getAttribute("class")), null);
            Presentation presentation = action.getTemplatePresentation();
            presentation.setText(a.getAttribute("text"));
            JMenuItem item = new JMenuItem(a.getAttribute("text"));
            item.addActionListener(e -> action.actionPerformed(new AnActionEvent(project, presentation)));
            updates.add(() -> {
                action.update(new AnActionEvent(project, presentation));
                item.setText(presentation.getText());
                item.setEnabled(presentation.isEnabled());
            });
            menu.add(item);
        }
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                updates.forEach(Runnable::run);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    private static Element pluginXml() {
        if (pluginXml == null) {
            try (InputStream in = Sandbox.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
                pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read META-INF/plugin.xml", e);
            }
        }
        return pluginXml;
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** The tag elements inside the section elements of the parent. */
    private static List<Element> elements(Element parent, String section, String tag) {
        List<Element> found = new ArrayList<>();
        for (Element s : elements(parent, section)) {
            found.addAll(elements(s, tag));
        }
        return found;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, Sandbox.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("plugin.xml names a missing class " + className, e);
        }
    }
}

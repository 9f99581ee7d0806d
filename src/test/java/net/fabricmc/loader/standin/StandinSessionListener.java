// Stand-in for Fabric Loader in tests: Jupiter loads the test classes through the transforming loader.
package net.fabricmc.loader.standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class StandinSessionListener implements LauncherSessionListener {
    // Surefire opens a session per discovery and per execution: boot() runs the mods' entrypoints only once.
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Launcher.boot();
    }
}

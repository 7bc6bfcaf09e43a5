package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.dobetter.client.GameMidlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The MIDP context that MicroEmulator's own runners build, without a window (as
 * org.microemu.app.Headless does): a 320x240 device, fonts, an in-memory RecordStore
 * manager, a current MIDlet (a GameMidlet, created but not started). After init() tests can
 * create Images (also from resources), Fonts, RecordStores and Canvas subclasses.
 */
public final class MidpContext {

	private static boolean ready;

	private MidpContext() {
	}

	public static synchronized void init() {
		// Test classes in one JVM share this single context. synchronized keeps two callers from
		// building it twice.
		if (ready)
			return;
		// No AWT window is opened.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources come from the test classpath.
				return MidpContext.class.getResourceAsStream(name);
			}

			// Platform requests are always refused.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		// Common registers itself with MIDletBridge; initParams builds the device and the record stores.
		new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "320", "240")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// The current MIDlet is whose class loader Image.createImage(String) reads resources from;
		// creating it (not starting it) also sets GameMidlet.instance.
		MIDletBridge.setCurrentMIDlet(new GameMidlet());
		ready = true;
	}

	/**
	 * A GameScreen whose frame loop ended at once (the tests run the frames themselves), with the
	 * tables loaded: startGame builds them, the battle and the rain only while tablesPending is set.
	 */
	static GameScreen newScreen() throws InterruptedException {
		init();
		// This must be set before the constructor, or its frame loop would keep running.
		GameScreen.quitting = true;
		GameScreen screen = new GameScreen();
		// Waiting for the thread to end keeps a second loop from touching the state the tests
		// drive.
		screen.gameThread.join();
		// This is set after the join, so only startGame below builds the tables.
		GameScreen.tablesPending = true;
		screen.startGame();
		return screen;
	}
}

/*
 * Offers short static logging methods that forward every call to one shared Impl, so callers never
 * choose a backend themselves. The field starts as DebugLogImpl and the static initializer swaps
 * in ReleaseLogImpl when the class loads, before any method can run. Names ending in f take a
 * String.format pattern and its arguments.
 */
package com.norsanix.Utilities.logging;

public class Log {
	
	/**
	 * Shared by all static methods; it is assigned only during class initialization and never
	 * changed afterwards in this class.
	 */
	private static Impl impl = new DebugLogImpl();
	
	static {
		// the release implementation always replaces the debug one
		impl = new ReleaseLogImpl();
	}
	
	/**
	 * Contract each backend fulfils: six levels, each with a plain call and a Throwable call, and
	 * five of them with a formatted variant; wtf has no formatted variant.
	 */
	public interface Impl {
		void debug(String tag, String message);
		void debug(String tag, String message, Throwable t);
		void debugFormatted(String tag, String message, Object... args);
		
		void info(String tag, String message);
		void info(String tag, String message, Throwable t);
		void infoFormatted(String tag, String message, Object... args);
		
		void error(String tag, String message);
		void error(String tag, String message, Throwable t);
		void errorFormatted(String tag, String message, Object... args);
		
		void warning(String tag, String message);
		void warning(String tag, String message, Throwable t);
		void warningFormatted(String tag, String message, Object... args);
		
		void verbose(String tag, String message);
		void verbose(String tag, String message, Throwable t);
		void verboseFormatted(String tag, String message, Object... args);
		
		void wtf(String tag, String message);
		void wtf(String tag, String message, Throwable t);
	}
	
	public static void d(String tag, String message) {
		impl.debug(tag, message);
	}
	/**
	 * The pattern and args are passed on unformatted; formatting happens inside whichever Impl is
	 * active.
	 */
	public static void df(String tag, String message,Object... args) {
		impl.debugFormatted(tag, message,args);
	}
	
	public static void d(String tag, String message, Throwable t) {
		impl.debug(tag, message, t);
	}
	
	public static void e(String tag, String message) {
		impl.error(tag, message);
	}
	
	public static void ef(String tag, String message,Object... args) {
		impl.errorFormatted(tag, message,args);
	}
	public static void e(String tag, String message, Throwable t) {
		impl.error(tag, message, t);
	}
	
	public static void w(String tag, String message) {
		impl.warning(tag, message);
	}
	
	public static void w(String tag, String message, Throwable t) {
		impl.warning(tag, message, t);
	}	
	public static void wf(String tag, String message,Object... args) {
		impl.warningFormatted(tag, message, args);
	}
	
	public static void v(String tag, String message) {
		impl.verbose(tag, message);
	}
	
	public static void v(String tag, String message, Throwable t) {
		impl.verbose(tag, message, t);
	}	
	public static void vf(String tag, String message, Object... args) {
		impl.verboseFormatted(tag, message, args);
	}
	
	public static void i(String tag, String message) {
		impl.info(tag, message);
	}
	
	public static void i(String tag, String message, Throwable t) {
		impl.info(tag, message, t);
	}	
	/**
	 * Formatted info call; its name is inf rather than the single letter plus f used by the other
	 * formatted methods.
	 */
	public static void inf(String tag, String message,Object... args) {
		impl.infoFormatted(tag, message,args);
	}
	
	/**
	 * With the release backend installed, wtf is recorded at ERROR level and does not call
	 * android.util.Log.wtf.
	 */
	public static void wtf(String tag, String message) {
		impl.wtf(tag, message);
	}
	
	public static void wtf(String tag, String message, Throwable t) {
		impl.wtf(tag, message, t);
	}
}

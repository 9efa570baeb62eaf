package com.ralvatro.Ascrecorder;

import java.io.ByteArrayOutputStream;

/**
 * Runs a command line and returns everything it printed, standard output and error together, once
 * it has ended. The output is read to its end, so a chatty program such as ffmpeg never blocks on
 * a full pipe.
 */
public class Shell {

	public static class ShellException extends Exception {
		public ShellException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static String exec(String command) throws ShellException {
		return run("sh", "-c", command);
	}

	/**
	 * Same as exec, as the root user through su.
	 */
	public static String sudo(String command) throws ShellException {
		return run("su", "-c", command);
	}

	private static String run(String... commandLine) throws ShellException {
		try {
			// Standard error joins standard output, so one reader drains both.
			Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
			// Closing its input means a command that reads standard input sees its end at once
			// instead of waiting.
			process.getOutputStream().close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Utils.copyFile(process.getInputStream(), output);
			// The exit status is not checked: a failing command still returns its output.
			process.waitFor();
			return output.toString();
		} catch (Exception e) {
			// Only the last argument, the command line itself, goes into the message.
			throw new ShellException("Error running: " + commandLine[commandLine.length - 1], e);
		}
	}
}

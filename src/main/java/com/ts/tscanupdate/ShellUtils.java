/*
 * Runs a batch of shell commands through a single su or sh process and returns its standard output
 * and error as UTF-8 text. execCommand writes the commands to the shell's stdin and closes it. It
 * then drains stdout and stderr in turn through ReadAll, and only after that waits for the process
 * to end.
 */
package com.ts.tscanupdate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {

	public static class CommandResult {
		public String result;// 标准输出
		public String errorMsg;// 错误输出
	}

	/**
	 * Starts su (isRoot) or sh, writes each command and a newline, then exit, and waits for the end.
	 * Never returns null; on an I/O failure both fields stay null.
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot) {
		CommandResult cres = new CommandResult();
		try {
			Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			OutputStream os = process.getOutputStream();
			for (String command : commands) {
				os.write((command + "\n").getBytes("UTF-8"));
			}
			os.write("exit\n".getBytes("UTF-8"));
			// Closing stdin after exit lets the shell reach end of input, so the reads below can
			// reach end of stream.
			os.close();
			// Each ReadAll call blocks until its stream ends and then closes that stream.
			String result = ReadAll(process.getInputStream());
			String errorMsg = ReadAll(process.getErrorStream());
			process.waitFor();
			cres.result = result;
			cres.errorMsg = errorMsg;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return cres;
	}

	private static String ReadAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte bt[] = new byte[1024];
		int c;
		// read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer it never
		// returns 0 before that.
		while ((c = in.read(bt)) > 0) {
			out.write(bt, 0, c);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

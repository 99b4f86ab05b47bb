package com.lormeren.mobile.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example: runs the calls file that -Dcalls names (the shipped example by default) through the
 * extension as the AIR runtime would, printing each call, its result and each status event. Its
 * name matches none of Surefire's test patterns, so only -Dtest=ExampleHost runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Host host = new Host(System.out);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/example.calls")))) {
			host.run(line);
		}
		host.dispose();
	}

}

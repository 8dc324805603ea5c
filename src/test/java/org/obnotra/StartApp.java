package org.obnotra;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.ReplacementServer;

/**
 * Starts the app on its host here: the replacement server on 127.0.0.1, then the manifest's launcher
 * under Robolectric (AppLaunch), printing what each screen shows.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		ReplacementServer server = ReplacementServer.start(18080);
		System.out.println("replacement server on " + server.base);
		Result result = new JUnitCore().run(AppLaunch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

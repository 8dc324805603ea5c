package org.obnotra.intent;

public final class Intents {

	public static final String PACKAGE = "org.obnotra";

	// <editor-fold defaultstatus="collapsed" desc="Actions">
	public static final class Actions {

		/**
		 * Every action is this prefix plus its name, e.g. REGISTER is
		 * "org.obnotra.intent.Intents.Actions.REGISTER".
		 */
		public static final String PREFIX = "org.obnotra.intent.Intents.Actions.";

		public static final String REGISTER = PREFIX + "REGISTER";
		public static final String LOGIN = PREFIX + "LOGIN";

	}

	// </editor-fold>

	// <editor-fold defaultstatus="collapsed" desc="Categories">
	public static final class Categories {

	}

	// </editor-fold>

}

package cz.brirarex.redalc;

/**
 * Wrapper pro přístup ke konstantám manifestu aplikace.
 */
public final class Manifest {
	
	public static final class permission {
		/**
		 * Custom permission string in the app package; it must match the permission declared for
		 * cloud messaging.
		 */
		public static final String C2D_MESSAGE = "cz.brirarex.redalc.permission.C2D_MESSAGE";
	}
}

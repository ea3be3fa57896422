package android.support.v4.a;

/**
 * Stand-in for the support library's permission result callback under its obfuscated name.
 */
public interface c {
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

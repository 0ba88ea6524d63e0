package fly.fish.aidl;

/** Answers the launch set-up: code 0 is success; isHasExitBox tells whether the SDK shows its own exit box. */
public interface CallBackListener {
	void callback(int code, boolean isHasExitBox);
}

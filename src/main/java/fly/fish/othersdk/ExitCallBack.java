package fly.fish.othersdk;

/** Takes the player's answer to the channel's exit box: true when the game is to quit. */
public interface ExitCallBack {
	void callback(boolean confirmed);
}

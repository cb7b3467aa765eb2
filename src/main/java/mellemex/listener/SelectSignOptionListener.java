package mellemex.listener;

import java.util.EventListener;

/**
 * Single callback that passes the chosen sign option as an int.
 */
public interface SelectSignOptionListener extends EventListener {

	public void signOptionSelected(int signOpt);

}

package mellemex.listener;

/**
 * Plain callback that receives a long count; unlike its sibling listeners, it does not extend
 * EventListener.
 */
public interface ProgressListener {
	
	public void transferred(long num);
	
}

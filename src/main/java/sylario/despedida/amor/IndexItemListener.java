package sylario.despedida.amor;

/**
 * Receives taps on the entries of an index screen.
 */
public interface IndexItemListener
{
	void openContentAt(int position);
}

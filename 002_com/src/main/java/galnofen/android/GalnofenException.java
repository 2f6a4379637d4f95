/*
 * Wraps a throwable in a checked exception while keeping the innermost non-wrapper throwable, so
 * getCause and toString report that inner throwable instead of the wrapper chain.
 */
package galnofen.android;

public class GalnofenException extends Exception {
	public Throwable encapsulatedException;

	/**
	 * A message-only instance leaves encapsulatedException null, so getCause and toString fall
	 * back to the plain Exception behaviour.
	 */
	public GalnofenException(String message) {
		super(message);
	}
	
	public GalnofenException(String message, Throwable t) {
		super(message, t);
		setEncapsulatedException(t);
	}
	
	public GalnofenException(Throwable t) {
		super(t);
		setEncapsulatedException(t);
	}
	
	/**
	 * Nested GalnofenExceptions are flattened to the innermost wrapped throwable. For example,
	 * GalnofenException(GalnofenException(IOException)) encapsulates the IOException.
	 */
	private void setEncapsulatedException(Throwable t) {
		if(t instanceof GalnofenException){
			GalnofenException me = (GalnofenException) t;
			if(me.hasEncapsulatedException()) {
				this.encapsulatedException = me.getEncapsulatedException();
			} else {
				// A wrapper with nothing encapsulated becomes the encapsulated throwable itself.
				this.encapsulatedException = me;
			}
		} else {
			this.encapsulatedException = t;
		}
	}
	
	@Override
	public Throwable getCause() {
		// This returns the encapsulated throwable's own cause, not that throwable; for
		// GalnofenException(IOException) it gives the IOException's cause, which may be null.
		return hasEncapsulatedException() ? encapsulatedException.getCause() : super.getCause();
	}
	
	public Throwable getEncapsulatedException() {
		return encapsulatedException;
	}
	
	public boolean hasEncapsulatedException() {
		return getEncapsulatedException() != null;
	}
	
	@Override
	public String toString() {
		return hasEncapsulatedException() ? encapsulatedException.toString() : super.toString();
	}
}

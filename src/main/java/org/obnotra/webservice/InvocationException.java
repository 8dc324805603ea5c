package org.obnotra.webservice;

/**
 * 
 * The custom Exception for encapsulate the checked Exception.
 *
 */
public class InvocationException extends RuntimeException
{
	private static final long serialVersionUID = 1652258228695254543L;

	public InvocationException()
	{
	}

	/**
	 * @param argDetailMessage the detail message
	 */
	public InvocationException( final String argDetailMessage )
	{
		super(argDetailMessage);
	}

	/**
	 * @param argThrowable the cause Exception
	 */
	public InvocationException( final Exception argThrowable )
	{
		super(argThrowable);
	}

	/**
	 * @param argDetailMessage the detail message
	 * @param argThrowable the cause Exception
	 */
	public InvocationException( final String argDetailMessage, final Exception argThrowable )
	{
		super(argDetailMessage, argThrowable);
	}

	/**
	 * The constructors accept only Exception causes, so the narrowed return type matches them. It
	 * returns null when no cause was given.
	 */
	@Override
	public final Exception getCause()
	{
		return (Exception) super.getCause();
	}

}

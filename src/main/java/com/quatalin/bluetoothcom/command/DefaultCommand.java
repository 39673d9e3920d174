/*
 * Base implementation of Command holding the id, counter, trying count, timeout and optional
 * params. Every constructor starts trying at zero and sets the timeout through
 * setTimeoutForCommandId, which subclasses can override to vary it by id. Equality looks at id and
 * params, while toString prints only the id.
 */
package com.quatalin.bluetoothcom.command;

import com.quatalin.bluetoothcom.helper.ConfigurationApp;

/**
 *
 * Classe contenant une commande BT.
 *
 * 
 */
public abstract class DefaultCommand implements Command {

	private final static String TAG = Command.class.getSimpleName();

	protected int cmId;

	protected int timeout;

	protected int trying;

	protected char counter;

	protected Object params;

	public DefaultCommand(int cmId, char counter) {
		super();
		this.cmId = cmId;
		this.counter = counter;

		this.trying = 0;

		setTimeoutForCommandId(cmId);
	}

	public DefaultCommand(int cmId, char counter, Object params) {
		super();
		this.cmId = cmId;
		this.counter = counter;
		this.params = params;

		this.trying = 0;

		setTimeoutForCommandId(cmId);
	}

	/**
	 * Without a counter argument, counter stays '\0' until setCounter is called.
	 */
	public DefaultCommand(int cmId) {
		super();
		this.cmId = cmId;
		this.trying = 0;

		setTimeoutForCommandId(cmId);
	}

	public DefaultCommand(int cmId, Object params) {
		super();
		this.cmId = cmId;
		this.params = params;
		this.trying = 0;

		setTimeoutForCommandId(cmId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatalin.bluetoothcom.command.Command#getCmId()
	 */
	@Override
	public int getCmId() {
		return cmId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatalin.bluetoothcom.command.Command#getCounter()
	 */
	@Override
	public char getCounter() {
		return counter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quatalin.bluetoothcom.command.Command#setCounter(char)
	 */
	@Override
	public void setCounter(char counter) {
		this.counter = counter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatalin.bluetoothcom.command.Command#getTimeout()
	 */
	@Override
	public int getTimeout() {
		return timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatalin.bluetoothcom.command.Command#getTrying()
	 */
	@Override
	public int getTrying() {
		return trying;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatalin.bluetoothcom.command.Command#setTrying(int)
	 */
	@Override
	public void setTrying(int trying) {
		// Negative values are ignored, so trying never drops below zero.
		if (trying >= 0)
			this.trying = trying;
	}

	public Object getParams() {
		return params;
	}

	/**
	 * Five for every id; the argument is unused here. The proxy's keepAlive multiplies the timeout
	 * by 1000 and compares it with elapsed milliseconds, so the value is in seconds.
	 */
	@Override
	public void setTimeoutForCommandId(int cmId) {

		// default timeout to next loop
		this.timeout = 5;

	}

	/**
	 * Log.d
	 * 
	 * @param debug
	 */
	public void sendDebug(String debug) {

		ConfigurationApp.myLogD(TAG, debug);

	}

	public String toString() {
		return String.format("%s", cmId);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof DefaultCommand))
			return false;

		DefaultCommand cmd = (DefaultCommand) o;

		// internal field members comparison
		if (cmd.cmId != this.cmId)
			return false;

		// When this command has no params, only the ids are compared. For example, id 3 without
		// params equals id 3 with params, but the reverse call compares the params with null and
		// returns false.
		if (this.params != null && !this.params.equals(cmd.params))
			return false;

		return true;

	}
}

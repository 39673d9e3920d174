/*
 * Keeps an ordered queue of commands without duplicates: addCommand appends to the tail, and
 * getFirstCommandAndDelete removes and returns the head, or null when empty. toString lists the
 * entries numbered from 1.
 */
package com.quatalin.bluetoothcom.command;

import java.util.Iterator;
import java.util.LinkedList;

public class CommandHistory {

	private LinkedList<Command> commandQueue = new LinkedList<Command>();

	public void addCommand(Command command) {
		// Duplicates are judged by the new command's equals. A DefaultCommand with null params
		// therefore matches any queued command with the same id and is not added; a null command
		// is ignored.
		if (command != null && !commandQueue.contains(command))
			commandQueue.add(command);
	}

	/**
	 * @return qty of commands in the history
	 */
	public int commandNb() {
		return commandQueue.size();
	}

	/**
	 * @return the first command and delete it
	 */
	public Command getFirstCommandAndDelete() {
		Command firstCommand = null;
		if (commandQueue != null && commandNb() > 0) {
			firstCommand = commandQueue.poll();
		}
		return firstCommand;
	}

	public void clear() {
		commandQueue.clear();
	}

	@Override
	public String toString() {
		try {
			String result = new String();

			Iterator<Command> it = commandQueue.iterator();
			int index = 1;
			while (it.hasNext()) {
				Command cmd = it.next();
				result = String.format(
						"%s   %d > %s\n", result, index, cmd.toString());
				index++;
			}

			result = String.format(
					"Nombre de commande dans l'historique : %d\nListe des commandes :\n%s",
					commandQueue.size(), result);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return super.toString();
		}
	}

}

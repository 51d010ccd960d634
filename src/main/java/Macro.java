/*
 * A script run by the client; start() is called once it is loaded.
 */
public abstract class Macro
{
	protected mudclient game;

	/**
	 * Subclasses need a public constructor taking mudclient, because the client builds scripts by
	 * reflection through it.
	 */
	public Macro(mudclient game)
	{
		this.game = game;
	}

	public abstract void start();

	public void displayMessage(String message)
	{
		game.panel.appendLine(game.messageBox, message, true);
	}
}

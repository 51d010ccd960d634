/**
 * Macro subclass for a mudclient whose start shows one message.
 */
public class test extends Macro
{
    public test(mudclient mc)
    {
        super(mc);
    }
    
    public void start()
    {
        displayMessage("");
    }
    
}

/*
 * Interface with two no-argument methods returning values, and one method taking a handler.
 */
package y.view;

public
interface
q
{


    public
    bt try_ ();

    public
    void a (final w handler);

    public
    bn new_ ();

}

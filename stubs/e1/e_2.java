// Stand-in for the consent SDK's form error.
package e1;

public class e_2 {
}

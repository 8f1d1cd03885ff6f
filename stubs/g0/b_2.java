// Stand-in for the ads SDK's ad error.
package g0;

public class b_2 {
}

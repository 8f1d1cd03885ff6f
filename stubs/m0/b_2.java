// Stand-in for the ads SDK's initialisation status.
package m0;

public class b_2 {
}

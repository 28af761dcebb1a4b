package ralvorix.samangan.ir.doctoryabappvolley.Helpers;

/**
 * Declares an empty public class with no fields or methods.
 */
@SuppressWarnings("JavaDoc")
public class IsConnect {
}

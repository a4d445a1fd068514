package shopserver;

/**
 * Part of the stand-in for the shop server: the handler of one path, answering the reply text.
 */
@FunctionalInterface
public interface Route {
    String handle(Request r) throws Exception;
}

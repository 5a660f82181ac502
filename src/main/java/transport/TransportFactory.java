package transport;

/**
 * The transport factory a PerfController is built with. It carries no behaviour of its own here.
 */
public class TransportFactory {
}

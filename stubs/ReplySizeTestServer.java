// Stand-in for a resolver under test and the reply-size test server behind it: answers the summary TXT query with the given values.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * Usage: ReplySizeTestServer ADDRESS ANNOUNCED MEASURED DNSSEC. Listens on ADDRESS, port 53. An
 * ANNOUNCED of 0 stands for a resolver that sends no EDNS.
 */
public class ReplySizeTestServer {
	private static final String QUERY_DOMAIN = "test.rs.org.example.";

	public static void main(String[] args) throws Exception {
		String summary = args[0] + " summary announced=" + args[1] + ",measured=" + args[2]
				+ ",edns=" + ((Integer.parseInt(args[1]) > 0) ? 1 : 0) + ",dnssec=" + args[3];
		Name domain = Name.fromString(QUERY_DOMAIN);
		DatagramSocket socket = new DatagramSocket(53, InetAddress.getByName(args[0]));
		byte[] buffer = new byte[65535];
		
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
			System.out.println("Received query: " + query);
			
			Record question = query.getQuestion();
			Message reply = new Message(query.getHeader().getID());
			reply.getHeader().setFlag(Flags.QR);
			reply.addRecord(question, Section.QUESTION);
			if (question.getName().equals(domain) && question.getType() == Type.TXT) {
				reply.addRecord(new TXTRecord(domain, DClass.IN, 0, summary), Section.ANSWER);
			} else {
				reply.getHeader().setRcode(Rcode.NXDOMAIN);
			}
			
			byte[] wire = reply.toWire();
			socket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
		}
	}
}

package ui.composent.appletaws;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Comparator;

class ProxyAws extends Proxy implements Comparator<Proxy>{

	public ProxyAws(Type type, SocketAddress sa) {
		super(type, sa);
	}

	/**
	 * Equal host names give 0; any other pair is ordered by host name.
	 */
	@Override
	public int compare(Proxy p1, Proxy p2) {
		String host1 = ((InetSocketAddress)p1.address()).getHostName();
		String host2 = ((InetSocketAddress)p2.address()).getHostName();
		if(host1.equals(host2)){
			return 0;
		}
		return host1.compareTo(host2);
	}

}

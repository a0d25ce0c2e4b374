package com.quavador.dui.dsk;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dsk.duiwidget.CommandObserver;
import com.quavador.dui.dsk.duiwidget.NativeApiObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class AIObject {
		
	/**
	 * Replaced by a new started node each time the current one is destroyed while not
	 * reconnecting.
	 */
	private OemNode node;
	private NativeApiObserver nativeObserver;
	private CommandObserver commandObserver;
	private String name;
    private OnReadyListener readyListener;
	
	private ArrayList<String> nativeApis = null;
	private ArrayList<String> commands = null;
	private boolean reconnecting = false;
    /**
     * Static and shared by all instances; every constructor repeats the reflective lookup.
     */
    private static Method logMethod;
	    
    public interface OnReadyListener {
    	public void onReady();
    }
    
	private class OemNode extends BaseNode {
		private String prefix;
		private String address;

		public OemNode(String prefix, String Address) {
			this.prefix = prefix;
			this.address = Address;
		}

		@Override
		public void onMessage(String cap, byte[]... data) throws Exception {
			log(cap);
			if (commands != null && commandObserver != null && cap.startsWith("command://")) {	
				log(commands.toString());
				String key = cap.replace("command://", "");
				String json = data.length > 0 ? new String(data[0]) :null;
				commandObserver.onCommand(key, json);
			} else if (nativeApis != null && nativeObserver != null && cap.startsWith("native://")) {
				log(nativeApis.toString());
				String key = cap.replace("native://", "");
				final String json = data.length > 0 ? new String(data[0]) : null;
				nativeObserver.onNativeApi(key, json);
			}

		}

		@Override
		public BusClient.RPCResult onCall(String cap, byte[]... data) throws Exception {
			// Synchronous calls are not served; every call gets null.
			return null;
		}

		@Override
		public void onDestroy() {
			// The replacement keeps this node's prefix and address, and the field is pointed at it
			// before start().
			if (!reconnecting) {
				node = new OemNode(prefix,address);
				node.start();
			}
		}

		@Override
		public void onJoin() {
			super.onJoin();
			// Subscriptions come from the lists as they are at join time, and the ready listener
			// is called only after them.
			if (nativeApis != null) {
				for (String api : nativeApis) {
					busClient.subscribe("native://" + api);
				}
			}
			if (commands != null) {
				for (String command : commands) {
					busClient.subscribe("command://" + command);
				}
			}
            if (readyListener != null) {
                readyListener.onReady();
            }
		}

		@Override
		public String getAddress() {
			// Null or empty addresses fall back to the local default endpoint.
			return address != null && !address.isEmpty() ? address : "127.0.0.1:50001";
		}

		@Override
		public String getName() {
			// Returns a new UUID on every call, so two calls never give the same name.
			return "" + prefix + UUID.randomUUID().toString();
		}

	}    
    private void log(String msg) {
        if (logMethod != null) {
            try {
            	// Logs through reflected android.util.Log.i only when BusClient.logLevel is at most 3.
            	// Invocation errors are swallowed.
            	if (BusClient.logLevel <= 3) {
            		logMethod.invoke(null, "aios." + name, msg);
            	}
            } catch (Exception e) {
            }
        } else {
            System.out.println(name + " - " + msg);
        }
    }
	@Override
	public String toString() {
		// Calls getName(), so each result shows a different node name.
		return node.getName()+"\n"+(nativeApis != null ? nativeApis.toString() : "Null NativeApi\n")+(commands != null ? commands.toString(): "Null Command\n");
	}

	public AIObject() {
		this("");
	}

	/**
	 * If the Log class cannot be found, logMethod stays as it was (null on first use) and log
	 * falls back to standard output. The node starts at once, before any APIs, commands or
	 * observers can be set.
	 */
	public AIObject(String name,String serverAddress) {
		try {
			logMethod = Class.forName("android.util.Log").getMethod("i",
					String.class, String.class);		
		} catch (Exception e) {
		}
		this.name = name;
		this.node = new OemNode(name,serverAddress);
		node.start();
	}
	public AIObject(String name) {
		this(name,null);
	}


	/**
	 * toString wraps each element in double quotes without escaping; for example, elements a and b
	 * give ["a","b"].
	 */
	public class WidgetArray<O> extends ArrayList<String> {

		public WidgetArray(Collection<? extends String> c) {
			super(c);
		}

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (int i = 0; i < this.size(); i++) {
				// The cast to O is erased and has no effect at runtime.
				O o = (O) this.get(i);
				sb.append("\"");
				sb.append(o);					
				sb.append("\"");					

				if (i < this.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * toString builds a JSON-like object in HashMap iteration order. Only String values are
	 * quoted; for example, k="v" and n=1 give {"k":"v","n":1} in some order.
	 */
	private class WidgetMap<S, O> extends HashMap<String, Object> {
		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();
			sb.append("{");
			Iterator<String> i = keySet().iterator();

			while (i.hasNext()) {
				String k = (String) i.next();
				Object v = get(k);

				sb.append("\"");
				sb.append(k);
				sb.append("\":");
				if (v instanceof String) {
					sb.append("\"");
					sb.append(v);
					sb.append("\"");
				} else {
					sb.append(v);
				}

				// Breaking after the last entry keeps a trailing comma out of the output.
				if (!i.hasNext()) {
					break;
				} else {
					sb.append(",");
				}
			}
			sb.append("}");
			return sb.toString();
		}
	}

}

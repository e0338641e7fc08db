/*
 * Wraps a Paho MqttClient with integer status returns: 0 on success, 1 for bad arguments or
 * missing setup, 2 when not connected, 3 for duplicate or unknown subscriptions. Calls run in
 * order: constructor, setOption (builds the client and options), optional setWill, setCallback,
 * then connect or connectAsync. Paho events come back through the MqttCallback methods and are
 * forwarded to NMqttCallBack with this instance as the first argument. Subscriptions are recorded
 * in subscribeList so the reconnect thread in run can reissue them after a connection returns.
 */
package nl.dorravio.protocol.mqtt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class NMqttClient implements MqttCallback, Runnable{
	private Object tag;	
	/**
	 * publish encodes payloads with this charset.
	 */
	final String def_charset = "utf-8";
	private String clientId;
	private String address;
	private int port;
	private MqttClient client;
	private MqttConnectOptions connOpts;
	private NMqttCallBack callback;
	private List<SubcribeItem> subscribeList;
	private boolean autoConnectServerFlag;
	/**
	 * Seconds; run multiplies by 1000. Defaults to 10, and setConnectInterval raises any value of
	 * 0 or less to 1.
	 */
	private int connectInterval;//用于重连服务器的间隔时间
	/**
	 * Volatile because the reconnect thread clears it while other threads read it in
	 * startConnectServerThread.
	 */
	private volatile boolean isRunConnectServerThread;
	
	/**
	 * Every invalid input raises NullPointerException, including a port outside 1..65535 such as 0
	 * or 70000.
	 */
	public NMqttClient(String clientId,String address,int port) throws NullPointerException {	
		if (clientId==null||clientId.isEmpty()) throw new NullPointerException();
		if (address==null||address.isEmpty()) throw new NullPointerException();
		if (port<=0||port>65535) throw new NullPointerException();
		
		this.clientId=clientId;
		this.address=address;
		this.port=port;
		this.client=null;
		this.connOpts=null;
		this.callback=null;
		this.subscribeList=new CopyOnWriteArrayList<SubcribeItem>();
		this.autoConnectServerFlag=false;
		this.connectInterval=10;
		this.isRunConnectServerThread=false;		
	}
	
	public int setOption(String UserName,
			String Password,
			int ConnectionTimeout,
			int KeepAliveInterval,			
			SSLSocketFactory factory) throws MqttException {
		if (UserName==null||UserName.isEmpty()) return 1;
		if (Password==null||Password.isEmpty()) return 1;
		
		String serverURI=String.format("tcp://%s:%d", address,port);
		if (factory!=null) serverURI=String.format("ssl://%s:%d", address,port);
		// MemoryPersistence holds in-flight QoS 1 and 2 state in memory only.
		client = new MqttClient(serverURI,clientId,new MemoryPersistence());
		connOpts = new MqttConnectOptions();
		// A non-clean session asks the broker to keep this clientId's session between connections.
		connOpts.setCleanSession(false);
		connOpts.setUserName(UserName);
		connOpts.setPassword(Password.toCharArray());
		connOpts.setConnectionTimeout(ConnectionTimeout);
		connOpts.setKeepAliveInterval(KeepAliveInterval);		
		
		if (factory!=null) {
			connOpts.setSocketFactory(factory);
			connOpts.setHttpsHostnameVerificationEnabled(true);
		}
		
		// Routes Paho events into connectionLost, messageArrived and deliveryComplete below.
		client.setCallback(this);
		return 0;
	}	
				
	/**
	 * Builds a factory that trusts only the CA certificate read from the stream. load(null,null)
	 * initialises an empty in-memory keystore, and a null key-manager array means no client
	 * certificate is offered. The stream is not closed here.
	 */
	public SSLSocketFactory getDefaultSocketFactory(InputStream caCrtFIS)throws Exception{
	        
	        //公钥证书
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        X509Certificate caCert = (X509Certificate) cf.generateCertificate(caCrtFIS);
	            
	        KeyStore keyStore=KeyStore.getInstance("JKS");
	        keyStore.load(null,null);
	        //加载公钥证书到keystore
	        keyStore.setCertificateEntry("ca-certificate", caCert);
	        
	        //树立信任的公钥证书
	        TrustManagerFactory trustFactory =TrustManagerFactory.getInstance("PKIX");
	        trustFactory.init(keyStore);
	            
	        //协议的版本
	        SSLContext context = SSLContext.getInstance("TLSv1.2");
	        context.init(null, trustFactory.getTrustManagers(), new SecureRandom());
	        SSLSocketFactory factory = context.getSocketFactory();
		
	        return factory;
		}
	
	/**
	 * Returns 2 until setOption has built the options, and it must run before connecting because
	 * connect reads the options then. The will is sent at QoS 2, not retained, and encoded with
	 * the platform default charset.
	 */
	public int setWill(String topic,String message) {
		if (topic==null||topic.isEmpty()) return 1;
		if (message==null||message.isEmpty()) return 1;
		
		if (connOpts==null) return 2;
				
		connOpts.setWill(topic,message.getBytes(),getQos(MqttQosType.OnlyOnce),false);
		
		return 0;
	}
	
	/**
	 * Blocks until connected, and Paho exceptions propagate. onConnectServer fires only after a
	 * successful connect, and also after each reconnect made by run.
	 */
	public int connect() throws MqttSecurityException, MqttException {
		if (client==null||connOpts==null) return 1;
		
		client.connect(connOpts);
		
		if (callback!=null) {
			callback.onConnectServer(this);
		}
		
		return 0;
	}
	
	/**
	 * Returns at once. The result is seen through onConnectServer, and retries continue until
	 * connected or closed.
	 */
	public int connectAsync() {
		if (client==null||connOpts==null) return 1;
		
		autoConnectServerFlag=true;
		startConnectServerThread();
		
		return 0;
	}
	
	/**
	 * Returns 0 when already disconnected, and -1 after printing a disconnect failure.
	 */
	public int disconnect() {
		if (client==null||connOpts==null) return 1;
		
		try {
			if (client.isConnected()) {
				client.disconnect();
			}					
		} catch (MqttException e) {
			e.printStackTrace();
			return -1;
		}
			
		return 0;
	}
	
	/**
	 * Clearing the list stops later resubscription. Afterwards client is null, so other methods
	 * return 1 or false until setOption is called again.
	 */
	public int close() throws MqttException {
		if (client==null||connOpts==null) return 1;
		
		disconnect();
		
		subscribeList.clear();
		
		if (client!=null) {
			client.close();
			client=null;
			connOpts=null;
		}
		
		return 0;
	}
	
	public enum MqttQosType {
		MostAtOnce,
		AtIeastOnce,
		OnlyOnce
	}
	
	/**
	 * Maps the enum to QoS 0, 1 or 2. A null type throws from the switch.
	 */
	private int getQos(MqttQosType type) {
		int qos=2;
		switch (type) {
			case MostAtOnce:qos=0;break;
			case AtIeastOnce:qos=1;break;
			case OnlyOnce:qos=2;break;
			default:qos=2;break;
		}
		
		return qos;
	}
	
	/**
	 * Empty messages are rejected with 1, so zero-length payloads cannot be sent. With isBlock the
	 * call waits until the token completes for the chosen QoS.
	 */
	public int publish(String topic,String message,MqttQosType type,boolean isRetained,boolean isBlock) throws MqttPersistenceException, MqttException, UnsupportedEncodingException {
		if (topic==null||topic.isEmpty()) return 1;
		if (message==null||message.isEmpty()) return 1;
		
		if (isConnected()==false) return 2;
		
		MqttMessage msg=new MqttMessage(message.getBytes(def_charset));
		msg.setQos(getQos(type));
		msg.setRetained(isRetained);
		MqttTopic mTopic = client.getTopic(topic);
		MqttDeliveryToken token=mTopic.publish(msg);
		if (isBlock==true) token.waitForCompletion();
		
		return 0;
	}
	
	/**
	 * Exact string match, so a wildcard filter such as a/# does not match the topic a/b. A null
	 * topic yields false.
	 */
	public boolean isSubscribe(String topic) {
		boolean flag=false;
		SubcribeItem item;

		for (int i = 0; i < subscribeList.size(); i++) {
			item = subscribeList.get(i);
			if (item != null) {
				if (item.getTopic() != null) {
					if (item.getTopic().equals(topic)) {
						flag = true;
						break;
					}
				}
			}
		}
		
		return flag;
	}

	private SubcribeItem findSubItemByTopic(String topic) {
		SubcribeItem item;
		for (int i = 0; i < subscribeList.size(); i++) {
			item = subscribeList.get(i);
			if (item != null) {
				if (item.getTopic() != null) {
					if (item.getTopic().equals(topic)) {
						return item;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The broker subscription comes before recording, so a thrown MqttException leaves the list
	 * unchanged. A topic already recorded returns 3 even when a different QoS is requested.
	 */
	public int subscribe(String topic,MqttQosType type) throws MqttException {
		if (topic==null||topic.isEmpty()) return 1;
		
		if (isConnected()==false) return 2;
		
		if (isSubscribe(topic)) return 3;
		
		client.subscribe(topic,getQos(type));
		SubcribeItem item=new SubcribeItem();
		item.setTopic(topic);
		item.setQos(getQos(type));
		subscribeList.add(item);
				
		return 0;
	}
	
	/**
	 * Returns 3 without contacting the broker when the topic was never recorded here.
	 */
	public int unSubscribe(String topic) throws MqttException {
		if (topic==null||topic.isEmpty()) return 1;
		
		if (isConnected()==false) return 2;
		
		SubcribeItem item=findSubItemByTopic(topic);
		if (item==null) return 3;
		
		client.unsubscribe(topic);
		subscribeList.remove(item);
		
		return 0;
	}

	/**
	 * Starts a reconnect thread only if connectAsync set the auto flag and no thread is running;
	 * then the user callback is notified.
	 */
	public void connectionLost(Throwable e) {
		startConnectServerThread();
		if (callback!=null) {
			callback.connectionLost(this,e);
		}
	}

	public void messageArrived(String topic, MqttMessage message) throws Exception {
		if (callback!=null) {
			callback.messageArrived(this,topic,message);
		}
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
		if (callback!=null) {
			callback.deliveryComplete(this,token);
		}		
	}
	
	/**
	 * Synchronized so that two concurrent callers cannot both see the flag false and start two
	 * threads.
	 */
	private synchronized void startConnectServerThread() {
		if (isRunConnectServerThread==true) return;
		if (autoConnectServerFlag==false) return;
		
		isRunConnectServerThread=true;
		Thread thread=new Thread(this);
		thread.start();   
	}
	
	/**
	 * Even the first attempt waits one full interval, so 10 seconds by default. Failures are
	 * printed and retried without limit, and the loop ends once connected or when close sets
	 * client to null.
	 */
	public void run(){
		isRunConnectServerThread=true;
		while (isConnected()==false&&client!=null) {
			try {
				if (connectInterval>0) {
					Thread.sleep(connectInterval*1000);
				}
				connect();
			} catch (Exception e) {
				e.printStackTrace();				
			} 
		}
		
		// Cleared before resubscribing, so a loss during resubscription can start a fresh thread.
		isRunConnectServerThread=false;
		
		if (subscribeList==null||subscribeList.size()==0) return;
		
		// Reissues each recorded topic with its stored QoS, one at a time, printing failures and
		// continuing.
		for (SubcribeItem item : subscribeList) {
			try {
				client.subscribe(item.getTopic(), item.getQos());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}							
	}
	
	/**
	 * Only stops future threads; a thread already running keeps retrying.
	 */
	public void disableAutoConnectServer() {
		autoConnectServerFlag=false;
	}
	
	public void setConnectInterval(int second) {
		connectInterval=second;
		if (connectInterval<=0) connectInterval=1;		
	}
	
	public void setCallback(NMqttCallBack callback) {
		this.callback=callback;
	}
	
	public boolean isConnected() {
		if (client==null) return false;
		return client.isConnected();
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public MqttClient getClient() {
		return client;
	}
	
	public MqttConnectOptions getOptions() {
		return connOpts;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public void setTag(Object tag) {
		this.tag=tag;
	}
		
	/**
	 * Topic and QoS level remembered for resubscription in run.
	 */
	class SubcribeItem{	
		private String topic;
		private int qos;
		
		public String getTopic() {
			return topic;
		}
		public void setTopic(String topic) {
			this.topic = topic;
		}
		public int getQos() {
			return qos;
		}
		public void setQos(int qos) {
			this.qos = qos;
		}
	}
	
	/**
	 * Delegates every check to HttpsURLConnection's default hostname verifier.
	 */
	public class TrustAnyHostnameVerifier implements HostnameVerifier {
	    public boolean verify(String hostname, SSLSession session) {
	        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	}
		
	/**
	 * Demo: plain TCP with a will, a callback that subscribes and publishes on each connection,
	 * connectAsync, then the main thread stays alive printing once per second.
	 */
	public static void main(String[] args) {
		try {
			new FileInputStream("D:\\example\\mqtt\\certificate\\ca.crt");

			
			NMqttClient client=new NMqttClient("server","192.168.50.200",1883);
			client.setOption("<MQTT_USERNAME>","<MQTT_PASSWORD>",5, 10, null);
			client.setWill("vendor/cs/device-s1/000000001","{\"Logout\":\"\"}");
			client.setCallback(new NMqttCallBack() {				
				@Override
				public void messageArrived(Object client,String topic, MqttMessage message) throws Exception {
					System.out.println("topic:"+topic);
					System.out.println("Qos:"+message.getQos());
					System.out.println("message content:"+new String(message.getPayload()));	
					NMqttClient client1=(NMqttClient)client;
					
					System.out.println("messageArrived->end");
				}				
				
				@Override
				public void deliveryComplete(Object client,IMqttDeliveryToken token) {
					System.out.println("deliveryComplete---------"+token.isComplete());
				}

				@Override
				public void connectionLost(Object client,Throwable cause) {
					System.out.println("connectionLost");
					
				}

				@Override
				public void onConnectServer(Object client) {
					System.out.println("onConnectServer");
					
					NMqttClient client1=(NMqttClient)client;
					

					try {
						// On reconnects this returns 3, since the topic is still recorded and run
						// has already resubscribed it.
						client1.subscribe("vendor/cs/device-s1/000000001",MqttQosType.OnlyOnce);
						client1.publish("vendor/cs/device-s1/000000001","{\"Login\":\"\"}",MqttQosType.OnlyOnce,false,false);
						
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			  });	
			
			client.connectAsync();			
			
			while (true) {
				Thread.sleep(1000*1);
				System.out.println("run...");				
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}    
 
    
}

/*
 * Wraps a TCP connection to a printer, sending raw byte commands and GBK-encoded text. A
 * constructor opens the socket at once. Every public operation then writes through sendToPrinter
 * on the shared stream. The print overloads collapse into one println, and prt sends size, bold
 * and alignment bytes before the text. A failed connect leaves socket and stream null, so later
 * calls fail inside their own catch blocks and only log.
 */
package com.evsaria.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class NetworkPrinter {

	private Socket socket;
	private OutputStream socketOut;
	
	public NetworkPrinter(String ip) {
		init(ip,false);
	}
	
	public NetworkPrinter(String ip,Boolean debug) {
		init(ip,debug);
	}
	
	/*
	 * 初始化句柄
	 * @see #NetworkPrinter(String)
	 */
	private void init(String ip,Boolean debug) {
		// The port is fixed; only the host comes from the caller.
		int port = 9100;
		try {
			socket = new Socket(ip, port);
			socketOut = socket.getOutputStream();
			// Reached only when the connection succeeds; the flag lives on DebugUtil, so every
			// instance shares it.
			DebugUtil.DEBUG = debug;
		} catch (Exception e) {
			DebugUtil.e("network printer", "init failed.");
			e.printStackTrace();
		}
	}

	/**
	 * 判断句柄是否有效
	 * @return 连接是否已建立
	 */
	public Boolean isValid() {
		// Socket.isConnected stays true once a connection was made, even after close, so this
		// mainly tells whether init succeeded.
		if (socket != null && socket.isConnected()) {
			return true;
		}
		return false;
	}

	
	/**
	 * 切纸
	 */
	public void cutPaper() {
		try {
			byte[] data = {0x1D, 0x56, 0x42, 0x00};
			sendToPrinter(data);
		} catch (Exception e) {
			DebugUtil.e("network printer", "cute paper");
			e.printStackTrace();
		}
	}
	
	/**
	 * 开钱箱(2MS）
	 */
	public void openDrawer2() {
		try {
			byte[] data = new byte[7];
			data[0] = 0x1B;
			data[1] = 0x40;
			data[2] = 0x1B;
			data[3] = 0x70;
			data[5] = 0x32;
			data[6] = (byte) 0xc8;
			sendToPrinter(data);
		} catch (Exception e) {
			DebugUtil.e("network printer", "open drawer failed.");
			e.printStackTrace();
		}
	}
	
	/**
	 * 开钱箱（5MS）
	 */
	public void openDrawer5() {
		try {
			byte[] data = {
			};
			sendToPrinter(data);
		} catch (Exception e) {
			DebugUtil.e("network printer", "open drawer failed.");
			e.printStackTrace();
		}
	}
	/**
	 * 关闭连接
	 */
	public void closeAfterDrawer() {
		try {
			// The stream is closed before the socket; after a failed init the stream is null, the
			// call throws, and the error is only printed.
			socketOut.close();
			socket.close();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			byte[] data = {
			};
			sendToPrinter(data);
			cutPaper();
			socketOut.close();
			socket.close();
		} catch (Exception e) {
			 e.printStackTrace();
			 // A failed send still closes the stream and the socket.
			 closeAfterDrawer();
		}
	}

	/**
	 * 打印文本
	 * @param text 文本
	 */
	public void println(String text) {
		println(text, 0);
	}
	
	
	public void println(String text,TextAlign align) {
		println(text, 0, false,align);
	}
	
	/**
	 * 打印文本
	 * @param text 文本
	 * @param fontsize 大小
	 */
	public void println(String text, int fontsize) {
		println(text, fontsize, false);
	}
	
	public void println(String text, int fontsize, Boolean isBold) {
		println(text, fontsize, isBold,TextAlign.LEFT);
	}
	/**
	 * 打印文本
	 * @param text 需要打印的文本
	 * @param isBold 字体是否加粗
	 * @param fontsize 字体大小
	 */
	public void println(String text, int fontsize, Boolean isBold,TextAlign align) {
		try {
			// The newline is appended here, so each call ends one line; a null isBold or align
			// fails on unboxing or dereference and lands in this catch.
			prt(text + "\n", fontsize, isBold,align);
		} catch (Exception e) {
			DebugUtil.e("network printer", "print failed");
			e.printStackTrace();
		}
	}
	
	
	private void prt(String text, int fontsize, Boolean isBold,TextAlign align) throws Exception {
		 long startTime=System.currentTimeMillis();   //获取开始时间
		if (true) {
			byte[] data = {
			};
			sendToPrinter(data);
		}
		// Sizes 0 and 1 send nothing; above 8 the default 0x11 is kept, so 9 prints like 2.
		if (fontsize > 1) {
			// 字号 2-8 对应的放大倍数，其余大小按 2 处理
			byte fontByte = 0x11;
			if (fontsize == 2) {
				fontByte = 0x11;
			} else if (fontsize == 3) {
				fontByte = 0x22;
			} else if (fontsize == 4) {
				fontByte = 0x33;
			} else if (fontsize == 5) {
				fontByte = 0x44;
			} else if (fontsize == 6) {
				fontByte = 0x55;
			} else if (fontsize == 7) {
				fontByte = 0x66;
			} else if (fontsize == 8) {
				fontByte = 0x77;
			}
			
			byte[] data = {
			0x1D, 0x21, fontByte
			};
			sendToPrinter(data);
		}
		if (isBold) {
			byte[] bold = {
			};
			sendToPrinter(bold);
		}
		
		// LEFT sends no alignment bytes; CENTER and RIGHT send their enum value as the last byte.
		if(align.getValue () != TextAlign.LEFT.getValue()){
			byte[] center = {
					0x1b,0x61,align.getValue()
			};
			sendToPrinter(center);
		}
		byte[] setGBK = {
		};
		sendToPrinter(setGBK);
		// Characters GBK cannot encode are replaced by the charset default rather than raising an
		// error.
		sendToPrinter(text.getBytes("GBK"));//GBK 中文(默认）
		long endTime=System.currentTimeMillis(); //获取结束时间
		DebugUtil.d("check run time", "打印使用时间： " + (endTime-startTime) + "");
	}
	
	/**
	 * 往打印机上传输数据
	 * @param buffers 数据
	 * @throw IOException
	 */
	private void sendToPrinter(byte[] buffers) throws IOException {
			// Flushing after every write pushes each fragment out immediately instead of buffering
			// a whole line.
			socketOut.write(buffers);
			socketOut.flush();
	}
}

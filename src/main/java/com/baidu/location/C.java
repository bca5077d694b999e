/*
 * Package-private constants interface for com.baidu.location holding one storage path, one name
 * string and many int codes. Classes in the package that implement it can read the constants
 * without qualification.
 */
package com.baidu.location;

import android.os.Environment;

interface C {

	/**
	 * Evaluated once, when the interface is initialized, as the external storage directory's path
	 * followed by /baidu/tempdata.
	 */
	final static String I = Environment.getExternalStorageDirectory()
			.getPath() + "/baidu/tempdata";
	final static String i = "baidu_location_service";
	final static int t = 201;
	final static int b = 204;
	final static int if_ = 203;

	final static int long_ = 202;
	final static int new_ = 208;
	final static int goto_ = 14;
	final static int E = 13;
	final static int l_2 = 101;
	final static int g_2 = 110;
	final static int do__2 = 25;
	final static int void_ = 24;
	final static int h_2 = 31;
	final static int o = 23;
	final static int char_ = 26;
	final static int n_2 = 28;
	final static int p = 27;
	final static int j = 206;
	final static int K = 21;
	final static int k_2 = 3;
	/**
	 * L_2 and byte_ both equal 1, so comparisons against either match the same value.
	 */
	final static int L_2 = 1;
	final static int d_3 = 0;
	final static int int_ = 111;
	final static int try_ = 92;
	final static int y = 81;
	final static int q_2 = 15;
	final static int for_ = 2;
	final static int else_ = 12;
	final static int case_ = 43;
	final static int A = 54;
	final static int C = 51;
	final static int f_2 = 52;
	final static int D_2 = 53;
	final static int z = 56;
	final static int m_2 = 57;
	final static int B_2 = 55;
	final static int J = 207;
	final static int P_2 = 205;
	final static int v = 91;
	final static int Q_2 = 11;
	final static int u = 62;
	final static int s_2 = 63;
	final static int M_2 = 61;
	final static int H_2 = 65;
	final static int N_2 = 64;
	final static int w = 71;
	final static int x_2 = 41;
	final static int O = 5120;
	final static int e_2 = 42;
	final static int r_2 = 4;
	final static int c = 209;
	final static int byte_ = 1;
	final static int G_2 = 22;
	/**
	 * The product 1000 * 12 is a compile-time constant equal to 12000.
	 */
	final static int F_2 = 1000 * 12;
}

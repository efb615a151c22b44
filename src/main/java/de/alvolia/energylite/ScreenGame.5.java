package de.alvolia.energylite;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;

public final class ScreenGame extends Screen
{

	public int ratingDifficulty;
	public int ratingQuality;
	public String levelName;
	public FieldGame[][] field;

	public boolean robotAffectedByAbsorber;
	public int robotAni;
	public int toFieldX;
	public int toFieldY;
	public int robotX;
	public int robotY;
	public int toRobotDirection;
	public int toFieldDeltaHeight;

	public boolean buttonsEnabled;
	
	public int aniMoveOffsetX;
	public int aniMoveOffsetY;
	public int aniShadowOffsetY;
	
	public SharedPreferences prefs;


	private void robotWalk(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;

		aniMoveOffsetX = 0;
		aniMoveOffsetY = 0;

		aniShadowOffsetY = 0;

		robotAni = 1;
		
		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		/* Terrain burned? */
		if(field[robotX][robotY].object == 12 && field[robotX][robotY].power == 1){
			// robotX and robotY still name the field being left, so that field burns, not the
			// target.
			field[robotX][robotY].animation = 4;
			sounds[9].start();
			field[robotX][robotY].frameObject = 0;
			field[robotX][robotY].frameObjectIndex = 0;
		}
		
		// Turns the buttons off so no new move starts while this animation runs.
		buttonsEnabled = false;
	}


	private void robotJump(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;

		aniMoveOffsetX = 0;
		aniMoveOffsetY = 0;

		aniShadowOffsetY = 0;

		// Taken before the move, so jumping from height 2 to height 1 gives -1.
		toFieldDeltaHeight = field[toFieldX][toFieldY].height - field[robotX][robotY].height;

		robotAni = 4;

		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		/* Terrain burned? */
		if(field[robotX][robotY].object == 12 && field[robotX][robotY].power == 1){
			field[robotX][robotY].animation = 4;
			sounds[9].start();
			field[robotX][robotY].frameObject = 0;
			field[robotX][robotY].frameObjectIndex = 0;
		}
		
		buttonsEnabled = false;
	}


	private void robotTurnLeft(int toRobotDirection)
	{
		this.toRobotDirection = toRobotDirection;

		robotAni = 2;
		
		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		buttonsEnabled = false;
	}


	private void robotTurnRight(int toRobotDirection)
	{
		this.toRobotDirection = toRobotDirection;

		robotAni = 3;
		
		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		buttonsEnabled = false;
	}

	private void robotSwitch(int switchX, int switchY)
	{
		
		robotAni = 5;
		
		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		// Here the target fields hold the switch position; the robot does not move there.
		toFieldX = switchX;
		toFieldY = switchY;
		
		buttonsEnabled = false;
	}
	
	private void robotTele(int toFieldX, int toFieldY)
	{
		this.toFieldX = toFieldX;
		this.toFieldY = toFieldY;
		
		robotAni = 6;
		
		// Unlike the other moves, teleporting plays no absorber sound.
		sounds[6].start();
		
		buttonsEnabled = false;
	}
	
	private void robotTrap(int trapX, int trapY)
	{
		robotAni = 9;
		
		sounds[0].start();
		
		if(robotAffectedByAbsorber)
				sounds[10].start();
		
		toFieldX = trapX;
		toFieldY = trapY;
		
		buttonsEnabled = false;
	}

	private boolean rateLevel(){
		
		try {
			Socket socket = new Socket(InetAddress.getByName("www.levels.example"), 80);
			// A read that waits longer than 10 seconds throws SocketTimeoutException, an
			// IOException, so it ends in the catch below.
			socket.setSoTimeout(10000);
			DataOutputStream dataOutput = new DataOutputStream(socket.getOutputStream());
			
			Writer wr = new OutputStreamWriter(dataOutput);
	        // HTTP/1.1 requires the Host header, and "Connection: close" makes the server end the
	        // connection after one response. Ratings are sent times 1000, so a quality of 3 goes
	        // out as rtg=3000.
	        String wrout = "GET /energy/ratelevel.php?name=" + URLEncoder.encode(levelName, "UTF-8") + 
        		"&rtg="+(ratingQuality*1000)+
        		"&dfc="+(ratingDifficulty*1000)+
	            " HTTP/1.1\r\n" +
	            "Host: www.levels.example\r\n" +
	            "User-Agent: " + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.app_version) + "\r\n" +
	            "Connection: close\r\n\r\n";
	        wr.write(wrout);
	        wr.flush();
	        
	        dataOutput.flush();
			
	        BufferedReader rd = new BufferedReader (new InputStreamReader (socket.getInputStream()), 8192);
	        // Only the status line is checked; the rest of the response is never read.
	        if(rd.readLine().contains("200 OK"))
	        {
	        	/* Mark the level as rated by this user */
	        	if(prefs.getInt(levelName, 0)==1)
	        	{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(levelName, 2);
					editor.commit();
	        	}
	        	else if(prefs.getInt(levelName, 0)==3)
	        	{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(levelName, 4);
					editor.commit();
	        	}
				
				rd.close();
				wr.close();
				dataOutput.close();
				socket.close();
	        	return true;
	        }
	        else
	        {
				createToastMessage(warning_server_error, 1);
				rd.close();
				wr.close();
				dataOutput.close();
				socket.close();
	        	return false;
	        }
		} catch (IOException e) {
			createToastMessage(warning_no_server_connection, 0);
			return false;
		}
	}
	

	public void calculateLaserCourses()
	{
		calculateLaserCourses(1);
	}

}

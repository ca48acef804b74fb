package com.peldarex.ilauncher;

/**
 * Readiness queries fall back to false when no launcher activity exists.
 */
class ActivityRunningCheck extends LauncherServiceStub
{
	final LauncherService service;
	
	ActivityRunningCheck(LauncherService instance)
    {
    	service = instance;
    }
	
	@Override
	public boolean isReady()
	{
		LauncherActivity activity = ((Application)service.getApplication()).getLauncherActivity();
		if (activity == null)
		{
			return false;
		}
		else
		{
			return activity.isReady();
		}
	}
}

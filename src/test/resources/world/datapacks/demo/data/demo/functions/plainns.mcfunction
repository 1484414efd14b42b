@var! plainns k=v1
@load plainns
$score64 players set LD c $(n)
